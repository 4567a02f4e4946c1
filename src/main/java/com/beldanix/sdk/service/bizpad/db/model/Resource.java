/*
 * Realm model for one resource entry in a bundle, described by action, type and resId. BizPadDao's
 * saveResource treats these three values together as the identity of an entry when it checks
 * whether the bundle already lists it. If not, it stores a managed copy in ResBundle's resources
 * list. Every accessor goes through a realmGet$/realmSet$ method, so a RealmObjectProxy can
 * redirect it to stored data.
 */
package com.beldanix.sdk.service.bizpad.db.model;

import io.realm.ac;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmObject;

public class Resource extends RealmObject implements ac {

    private String action;
    private String type;
    private String resId;

    /**
     * No-arg constructor for Realm's use; all three fields stay null until they are set.
     */
    public Resource(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
    /**
     * Injects the proxy context first and then sets each field through its realmSet$ method, so a
     * proxy receives the values.
     */
    public Resource(String action, String type, String resId) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$action(action);
        realmSet$type(type);
        realmSet$resId(resId);
    }

    public String getAction() {
        return realmGet$action();
    }

    public void setAction(String action) {
        realmSet$action(action);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getResId() {
        return realmGet$resId();
    }

    public void setResId(String resId) {
        realmSet$resId(resId);
    }

    @Override
    public String toString() {
        return "Resource{" +
                "action='" + realmGet$action() + '\'' +
                ", type='" + realmGet$type() + '\'' +
                ", resId='" + realmGet$resId() + '\'' +
                '}';
    }

    @Override
    public String realmGet$action() {
        return action;
    }

    @Override
    public String realmGet$resId() {
        return resId;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$action(String action) {
        this.action = action;
    }

    @Override
    public void realmSet$resId(String resId) {
        this.resId = resId;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
