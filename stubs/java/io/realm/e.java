/*
 * Stand-in for the Realm accessor interface of LatestResource (obfuscated as io.realm.e).
 */
package io.realm;

public interface e {
    String realmGet$name();

    String realmGet$type();

    Long realmGet$updateTime();

    void realmSet$name(String name);

    void realmSet$type(String type);

    void realmSet$updateTime(Long updateTime);
}
