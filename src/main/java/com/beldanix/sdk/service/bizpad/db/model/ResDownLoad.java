/*
 * Realm model for one download record with a name, type, url and a status holding DOWNLOADED or
 * UNDOWNLOAD. BizPadDao deduplicates records by name in saveResDownload and looks them up by name
 * plus url for existence and status checks. Every accessor goes through a realmGet$/realmSet$
 * method, so a RealmObjectProxy can redirect it.
 */
package com.beldanix.sdk.service.bizpad.db.model;

import io.realm.aa;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmObject;

public class ResDownLoad extends RealmObject implements aa {
    //下载状态
    public static final int DOWNLOADED = 0;
    /**
     * DOWNLOADED is 0, which is the int default, so a record built with the no-arg constructor
     * reads as downloaded until setStatus is called.
     */
    public static final int UNDOWNLOAD = 1;
    private String name;
    /**
     * Neither constructor sets this field; only setType fills it, and none of BizPadDao's queries
     * use it.
     */
    private String type;
    private String url;

    private int status;

    /**
     * Sets name, url and status after the proxy context is injected and leaves type null.
     */
    public ResDownLoad(String name, String url, int status) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$name(name);
        realmSet$url(url);
        realmSet$status(status);
    }

    public ResDownLoad() {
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

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    @Override
    public String toString() {
        return "ResDownLoad{" +
                "name='" + realmGet$name() + '\'' +
                ", type='" + realmGet$type() + '\'' +
                ", url='" + realmGet$url() + '\'' +
                ", status=" + realmGet$status() +
                '}';
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
