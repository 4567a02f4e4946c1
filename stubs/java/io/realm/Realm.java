/*
 * Stand-in for Realm, whose engine is a native library built for Android devices only: a small
 * in-memory object store, one per configuration name. It stores copies of the objects given to it
 * (list fields included, and never null once stored), answers equality queries on them, runs
 * transactions one at a time, and upserts on the "name" field, the key the DAO looks objects up by.
 */
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final String KEY_FIELD = "name";
    private static final Map<String, Realm> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, List<Object>> tables = new HashMap<>();

    /** A unit of work run by executeTransaction inside one transaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder(context).build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("no default configuration: call Realm.init(context) or Realm.setDefaultConfiguration(configuration) first");
        }
        Realm store = STORES.get(defaultConfiguration.name);
        if (store == null) {
            store = new Realm();
            STORES.put(defaultConfiguration.name, store);
        }
        return store;
    }

    public synchronized <E> RealmQuery<E> where(Class<E> type) {
        // Rows are taken now, so writes after where() are not seen; Realm runs the query when it
        // is found.
        List<E> rows = new ArrayList<>();
        for (Object row : table(type)) {
            rows.add(type.cast(row));
        }
        return new RealmQuery<>(rows);
    }

    /** Transactions run one at a time. */
    public void executeTransaction(Transaction transaction) {
        synchronized (Realm.class) {
            // An exception leaves earlier writes in place; Realm would cancel the whole
            // transaction.
            transaction.execute(this);
        }
    }

    /** Stores a copy and returns it. */
    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        // Works outside a transaction here, where Realm throws IllegalStateException.
        return copy(object, true);
    }

    /** Updates the stored object with the same key, or stores a copy. */
    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Object key = hasKey(object.getClass()) ? RealmQuery.get(object, KEY_FIELD) : null;
        if (key != null) {
            for (Object row : table(object.getClass())) {
                if (key.equals(RealmQuery.get(row, KEY_FIELD))) {
                    copyFields(object, row, true);
                    @SuppressWarnings("unchecked") E stored = (E) row;
                    return stored;
                }
            }
        }
        return copy(object, true);
    }

    /** Detached copies that later changes to the store do not reach. */
    public synchronized <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object, false));
        }
        return copies;
    }

    private List<Object> table(Class<?> type) {
        List<Object> rows = tables.get(type);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(type, rows);
        }
        return rows;
    }

    private boolean isStored(Object object) {
        for (Object row : table(object.getClass())) {
            if (row == object) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasKey(Class<?> type) {
        try {
            RealmQuery.field(type, KEY_FIELD);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private <E> E copy(E object, boolean store) {
        try {
            @SuppressWarnings("unchecked") E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            copyFields(object, copy, store);
            if (store) {
                table(object.getClass()).add(copy);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot copy " + object.getClass().getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private void copyFields(Object from, Object to, boolean store) {
        for (Class<?> c = from.getClass(); c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                try {
                    Object value = f.get(from);
                    if (f.getType() == RealmList.class) {
                        RealmList<Object> list = new RealmList<>();
                        if (value != null) {
                            for (Object element : (Collection<Object>) value) {
                                list.add(element instanceof RealmObject && !(store && isStored(element)) ? copy(element, store) : element);
                            }
                        }
                        value = list;
                    }
                    f.set(to, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
