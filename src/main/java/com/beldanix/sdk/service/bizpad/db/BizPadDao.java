/*
 * Reads and writes bundles, their resource lists, latest-update records and download records in
 * the default Realm. Every method opens Realm.getDefaultInstance() on the calling thread and does
 * its writes inside executeTransaction, so returned model objects are live and tied to that
 * thread's Realm; getResBundleList is the exception and returns detached copies. Bundles are found
 * by name for status and resource lookups but by bundleId for status updates. saveResource appends
 * to a bundle that saveOrUpdateResBundle has to have stored first. compareResourceLatestTime,
 * saveLatestResource and updateLatestResourceTime together record and check which update time is
 * already stored for each name and type.
 */
package com.beldanix.sdk.service.bizpad.db;

import android.util.Log;

import com.beldanix.sdk.service.bizpad.HandleStatusEnum;
import com.beldanix.sdk.service.bizpad.db.model.LatestResource;
import com.beldanix.sdk.service.bizpad.db.model.ResBundle;
import com.beldanix.sdk.service.bizpad.db.model.ResDownLoad;
import com.beldanix.sdk.service.bizpad.db.model.Resource;

import io.realm.Realm;

import java.util.List;

/**
 * 对双屏进行数据库的操作
 */

public class BizPadDao {
    /**
     * Log tag, used only by updateResBundleStatus.
     */
    private static final String TAG = "BizPadDao";

    /**
     * Returns the stored handleStatus of the first bundle with this name, or
     * HandleStatusEnum.STATUS_NOT_EXIST's code when there is none, so one int covers both a
     * missing bundle and any stored status.
     */
    public int getResBundleStatus(String name){
        Realm realm = Realm.getDefaultInstance();
        ResBundle bundle = realm.where(ResBundle.class).equalTo("name",name).findFirst();
        if(bundle == null){
            return HandleStatusEnum.STATUS_NOT_EXIST.getCode();
        }else{
            return bundle.getHandleStatus();
        }
    }
    public void saveOrUpdateResBundle(final ResBundle bundle) {
        Realm realm = Realm.getDefaultInstance();

        // Writes the bundle through copyToRealmOrUpdate inside a transaction and discards the
        // returned managed object, so callers that need it must query again by name or bundleId.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ResBundle realmBundle = realm.copyToRealmOrUpdate(bundle);
            }
        });

    }
    /**
     * 存储resource到数据库中
     *
     * @param resBundle 资源捆绑
     * @param resource  资源
     */
    public void saveResource(final ResBundle resBundle, final Resource resource) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {

                // A bundle matches only if it has the same name and its resources list has entries
                // with this action, type and resId; a match means the resource counts as stored
                // already, and nothing is written.
                ResBundle bizPad = bgRealm.where(ResBundle.class).equalTo("name", resBundle.getName())
                        .equalTo("resources.action", resource.getAction())
                        .equalTo("resources.type", resource.getType())
                        .equalTo("resources.resId", resource.getResId())
                        .findFirst();
                if (bizPad == null) {
                    //若不存在这条双屏内容，保存
                    ResBundle bundle = bgRealm.where(ResBundle.class).equalTo("name", resBundle.getName()).findFirst();
                    // copyToRealm makes a new managed Resource row; that managed copy, not the
                    // caller's object, is what gets linked into the bundle's list within the same
                    // transaction.
                    Resource realmResource = bgRealm.copyToRealm(resource);
                    bundle.getResourceList().add(realmResource);
                }

            }
        });
    }

    /**
     * 比较双屏服务器上的数据更新时间和本地数据数据时间
     *
     * @param latestResource
     * @param updateTime
     */
    public boolean compareResourceLatestTime(LatestResource latestResource, long updateTime) {
        Realm realm = Realm.getDefaultInstance();
        // True only when a stored row has the same name and type and exactly this updateTime. For
        // example, with a stored row (A, img, 100), passing 100 gives true, and passing 200 gives
        // false, as does a name/type pair that was never saved. The updateTime inside
        // latestResource is ignored.
        LatestResource realmLatestResource = realm.where(LatestResource.class)
                .equalTo("name", latestResource.getName())
                .equalTo("type", latestResource.getType())
                .equalTo("updateTime", updateTime)
                .findFirst();

        //若相等返回true,不等返回false
        if (realmLatestResource != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses copyToRealm rather than copyToRealmOrUpdate; after a name/type pair is stored, later
     * time changes go through updateLatestResourceTime.
     */
    public void saveLatestResource(final LatestResource latestResource) {
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LatestResource realmLatestResource = realm.copyToRealm(latestResource);
            }
        });

    }
    /**
     * Returns the first managed row for the name/type pair, or null when none is stored; the row
     * is live and bound to this thread's Realm.
     */
    public LatestResource getLatestResource(String name,String type){
        Realm realm = Realm.getDefaultInstance();
        LatestResource latestResource = realm.where(LatestResource.class)
                .equalTo("name", name)
                .equalTo("type", type)
                .findFirst();
        return latestResource;
    }

    public void updateLatestResourceTime(final LatestResource resource,final long updateTime) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Re-queries by name and type inside the transaction, so the caller's object,
                // managed or not, only supplies the keys; the row must already exist, e.g. from
                // saveLatestResource.
                LatestResource realmResource = realm.where(LatestResource.class)
                        .equalTo("name", resource.getName())
                        .equalTo("type", resource.getType())
                        .findFirst();
                realmResource.setUpdateTime(updateTime);
            }
        });
    }
    public List<ResBundle> getResBundleList(){
        Realm realm = Realm.getDefaultInstance();
        // copyFromRealm detaches every bundle together with its linked lists, so the returned list
        // can be edited or kept without writing to the database or keeping this Realm open.
        List<ResBundle> list = realm.copyFromRealm(realm.where(ResBundle.class).findAll());
        return list;
    }

    /**
     * 从数据库中的ResBundle表中获得双屏名称为name下资源
     *
     * @param name 双屏名称
     * @return List<Resource>
     */
    public List<Resource> getResourceList(String name) {
        Realm realm = Realm.getDefaultInstance();
        // Unlike getResBundleList, returns the bundle's live managed list rather than a copy; a
        // bundle with this name needs to exist.
        ResBundle realmResBundle = realm.where(ResBundle.class).equalTo("name", name).findFirst();
        return realmResBundle.getResourceList();
    }

    /**
     * 保存资源下载表 name去重
     * @param resDownLoad 资源下载类
     */
    public void saveResDownload(final ResDownLoad resDownLoad){
        Realm realm = Realm.getDefaultInstance();
        // Deduplicates by name alone, checked before the transaction: if any record has this name,
        // nothing is written even when url or status differ. For example, with ("a.png", url1, 1)
        // stored, saving ("a.png", url2, 0) leaves url1 and status 1 in place;
        // saveOrUpdateResDownload is the call that replaces a record.
        ResDownLoad realmResDownLoad = realm.where(ResDownLoad.class).equalTo("name",resDownLoad.getName()).findFirst();
        if(realmResDownLoad  == null){
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    ResDownLoad realmResDownLoad = realm.copyToRealmOrUpdate(resDownLoad);

                }
            });
        }
    }
    public boolean getResDownloadByNameAndUrl(String name,String url){
        // True when a download record matches both name and url; a record with the same name but
        // another url gives false.
        ResDownLoad resDownLoad = Realm.getDefaultInstance().where(ResDownLoad.class).equalTo("name",name).equalTo("url",url).findFirst();
        if(resDownLoad != null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 保存或更新资源下载表
     * @param resDownLoad
     */
    public void saveOrUpdateResDownload(final ResDownLoad resDownLoad){
        Realm realm = Realm.getDefaultInstance();

        // Writes unconditionally through copyToRealmOrUpdate, without saveResDownload's name
        // check.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ResDownLoad realmResBundle = realm.copyToRealmOrUpdate(resDownLoad);
            }
        });

    }

    /**
     * 获得下载状态
     * @param name
     * @param url
     * @return int
     */
    public int getResDownloadStatus(String name,String url){
        // Returns the status, DOWNLOADED or UNDOWNLOAD, of the first record matching both name and
        // url. Such a record needs to exist, which getResDownloadByNameAndUrl can check first.
        ResDownLoad resDownLoad = Realm.getDefaultInstance().where(ResDownLoad.class).equalTo("name",name).equalTo("url",url).findFirst();
        return resDownLoad.getStatus();
    }

    /**
     * 以bundleId更新包状态
     * @param bundleId
     * @param status
     */
    public void updateResBundleStatus(int bundleId,final int status){
        Realm realm = Realm.getDefaultInstance();
        // Finds the bundle by bundleId rather than name before the transaction; the same managed
        // object is then changed inside executeTransaction on this thread's Realm. If no bundle
        // has this id, nothing is written or logged.
        final ResBundle bundle = realm.where(ResBundle.class).equalTo("bundleId",bundleId).findFirst();
        if(bundle != null){
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    bundle.setHandleStatus(status);

                }
            });
            Log.i(TAG, "updateResBundleStatus: 更新状态" + bundleId + "---" + status);
        }


    }
}
