/*
 * Realm model for one latest-update record, which BizPadDao finds by name and type, with
 * updateTime as the stored time it compares against. Getters, setters and toString all go through
 * the realmGet$/realmSet$ methods instead of the fields, so a RealmObjectProxy subclass can
 * redirect every access to stored data.
 */
package com.beldanix.sdk.service.bizpad.db.model;

import io.realm.e;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmObject;

public class LatestResource extends RealmObject implements e {
    private String name;
    private String type;
    /**
     * A boxed Long, so it can be null, while compareResourceLatestTime matches it against a
     * primitive long.
     */
    private Long updateTime;

    public LatestResource(String name, String type, Long updateTime) {
        // When the object is a RealmObjectProxy, its context is injected before the setters run,
        // so the values go through the proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$name(name);
        realmSet$type(type);
        realmSet$updateTime(updateTime);
    }

    /**
     * No-arg constructor for Realm's use; it leaves name, type and updateTime null.
     */
    public LatestResource(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public Long getUpdateTime() {
        return realmGet$updateTime();
    }

    public void setUpdateTime(Long updateTime) {
        realmSet$updateTime(updateTime);
    }

    @Override
    public String toString() {
        return "LatestResource{" +
                "name='" + realmGet$name() + '\'' +
                ", type='" + realmGet$type() + '\'' +
                ", updateTime=" + realmGet$updateTime() +
                '}';
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public Long realmGet$updateTime() {
        return updateTime;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$updateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
