/*
 * Stand-in for the Realm accessor interface of Resource (obfuscated as io.realm.ac).
 */
package io.realm;

public interface ac {
    String realmGet$action();

    String realmGet$resId();

    String realmGet$type();

    void realmSet$action(String action);

    void realmSet$resId(String resId);

    void realmSet$type(String type);
}
