/*
 * Stand-in for the Realm accessor interface of ResBundle (obfuscated as io.realm.y).
 */
package io.realm;

public interface y {
    int realmGet$bundleId();

    Long realmGet$bundleTime();

    int realmGet$handleStatus();

    String realmGet$name();

    RealmList realmGet$resDownLoads();

    RealmList realmGet$resources();

    String realmGet$url();

    void realmSet$bundleId(int bundleId);

    void realmSet$bundleTime(Long bundleTime);

    void realmSet$handleStatus(int handleStatus);

    void realmSet$name(String name);

    void realmSet$resDownLoads(RealmList resDownLoads);

    void realmSet$resources(RealmList resources);

    void realmSet$url(String url);
}
