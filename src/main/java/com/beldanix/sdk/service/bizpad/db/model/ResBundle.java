/*
 * Realm model for a bundle with a name, url, bundleId, bundleTime, a handleStatus and two linked
 * lists. BizPadDao finds bundles by name in most lookups and by bundleId when it updates the
 * status. saveResource appends Resource rows to the resources list, and getResBundleList copies
 * whole bundles together with their lists. Every public accessor goes through a
 * realmGet$/realmSet$ method, so a RealmObjectProxy can redirect it to stored data.
 */
package com.beldanix.sdk.service.bizpad.db.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.y;

/**
 * 资源捆绑,包含名称，包ID,更新时间，资源
 */
public class ResBundle extends RealmObject implements y {

    /**
     * Lookup key for getResBundleStatus, saveResource and getResourceList; each of these takes the
     * first bundle with this name.
     */
    private String name;

    private String url;

    /**
     * Lookup key for updateResBundleStatus; as an int it is 0 until set.
     */
    private int bundleId;

    private Long bundleTime;
    //处理状态
    private int handleStatus;

    /**
     * Resource rows linked to this bundle: saveResource adds to this list and getResourceList
     * returns it live. It is null on a new unmanaged bundle until setResourceList is called.
     */
    private RealmList<Resource> resources;

    /**
     * Has no public getter or setter and is left out of toString; only
     * realmGet$/realmSet$resDownLoads reach it.
     */
    private RealmList<ResDownLoad> resDownLoads;

    public ResBundle(){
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

    public int getBundleId() {
        return realmGet$bundleId();
    }

    public void setBundleId(int bundleId) {
        realmSet$bundleId(bundleId);
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public Long getBundleTime() {
        return realmGet$bundleTime();
    }

    public void setBundleTime(Long bundleTime) {
        realmSet$bundleTime(bundleTime);
    }

    /**
     * BizPadDao returns this value directly and uses HandleStatusEnum.STATUS_NOT_EXIST's code only
     * for a missing bundle, so a stored value equal to that code would look the same as no bundle.
     */
    public int getHandleStatus() {
        return realmGet$handleStatus();
    }

    public void setHandleStatus(int handleStatus) {
        realmSet$handleStatus(handleStatus);
    }

    public RealmList<Resource> getResourceList() {
        return realmGet$resources();
    }

    public void setResourceList(RealmList<Resource> resources) {
        realmSet$resources(resources);
    }

    @Override
    public String toString() {
        return "ResBundle{" +
                "name='" + realmGet$name() + '\'' +
                ", bundleId=" + realmGet$bundleId() +
                ", url='" + realmGet$url() + '\'' +
                ", bundleTime=" + realmGet$bundleTime() +
                ", handleStatus=" + realmGet$handleStatus() +
                ", resources=" + realmGet$resources() +
                '}';
    }

    @Override
    public int realmGet$bundleId() {
        return bundleId;
    }

    @Override
    public Long realmGet$bundleTime() {
        return bundleTime;
    }

    @Override
    public int realmGet$handleStatus() {
        return handleStatus;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public RealmList realmGet$resDownLoads() {
        return resDownLoads;
    }

    @Override
    public RealmList realmGet$resources() {
        return resources;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$bundleId(int bundleId) {
        this.bundleId = bundleId;
    }

    @Override
    public void realmSet$bundleTime(Long bundleTime) {
        this.bundleTime = bundleTime;
    }

    @Override
    public void realmSet$handleStatus(int handleStatus) {
        this.handleStatus = handleStatus;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$resDownLoads(RealmList resDownLoads) {
        this.resDownLoads = resDownLoads;
    }

    @Override
    public void realmSet$resources(RealmList resources) {
        this.resources = resources;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
