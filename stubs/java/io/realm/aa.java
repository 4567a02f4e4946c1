/*
 * Stand-in for the Realm accessor interface of ResDownLoad (obfuscated as io.realm.aa).
 */
package io.realm;

public interface aa {
    String realmGet$name();

    int realmGet$status();

    String realmGet$type();

    String realmGet$url();

    void realmSet$name(String name);

    void realmSet$status(int status);

    void realmSet$type(String type);

    void realmSet$url(String url);
}
