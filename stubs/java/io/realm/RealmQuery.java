/*
 * Stand-in for Realm's RealmQuery, returned by Realm.where(Class): equality conditions on a field, or on a
 * dotted path into a list field ("resources.action" matches when any element of the list matches).
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final List<E> candidates;
    private final List<String[]> paths = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(List<E> candidates) {
        this.candidates = candidates;
    }

    /**
     * The path is not checked here, so an unknown field fails only in findAll, and never when
     * nothing is stored, while Realm rejects it at once.
     */
    public RealmQuery<E> equalTo(String fieldPath, Object value) {
        paths.add(fieldPath.split("\\."));
        values.add(value);
        return this;
    }

    /** The first stored object that meets every condition, or null. */
    public E findFirst() {
        List<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Returns a plain list fixed at this call, unlike Realm's live RealmResults.
     */
    public List<E> findAll() {
        List<E> result = new ArrayList<>();
        for (E candidate : candidates) {
            boolean match = true;
            for (int i = 0; i < paths.size() && match; i++) {
                match = matches(candidate, paths.get(i), 0, values.get(i));
            }
            if (match) {
                result.add(candidate);
            }
        }
        return result;
    }

    private static boolean matches(Object object, String[] path, int depth, Object value) {
        if (object == null) {
            return false;
        }
        Object fieldValue = get(object, path[depth]);
        if (depth == path.length - 1) {
            return same(fieldValue, value);
        }
        if (fieldValue instanceof Collection) {
            for (Object element : (Collection<?>) fieldValue) {
                if (matches(element, path, depth + 1, value)) {
                    return true;
                }
            }
            return false;
        }
        return matches(fieldValue, path, depth + 1, value);
    }

    private static boolean same(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            return ((Number) stored).longValue() == ((Number) value).longValue();
        }
        return Objects.equals(stored, value);
    }

    static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field '" + name + "' in " + type.getName());
    }

    static Object get(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
