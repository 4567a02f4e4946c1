/*
 * Stand-in for the Realm accessor interface of ResBundle (obfuscated as io.realm.y).
 */
package io.realm;

public interface y {
    int realmGet$bundleId();

    Long realmGet$bundleTime();

    int realmGet$handleStatus();

    String realmGet$name();

    o realmGet$resDownLoads();

    o realmGet$resources();

    String realmGet$url();

    void realmSet$bundleId(int bundleId);

    void realmSet$bundleTime(Long bundleTime);

    void realmSet$handleStatus(int handleStatus);

    void realmSet$name(String name);

    void realmSet$resDownLoads(o resDownLoads);

    void realmSet$resources(o resources);

    void realmSet$url(String url);
}
