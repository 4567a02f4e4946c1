package com.beldanix.sdk.service.bizpad.db;

import android.util.Log;

import com.beldanix.sdk.service.bizpad.HandleStatusEnum;
import com.beldanix.sdk.service.bizpad.db.model.LatestResource;
import com.beldanix.sdk.service.bizpad.db.model.ResBundle;
import com.beldanix.sdk.service.bizpad.db.model.ResDownLoad;
import com.beldanix.sdk.service.bizpad.db.model.Resource;

import io.realm.k;

import java.util.List;

/**
 * 对双屏进行数据库的操作
 */

public class BizPadDao {
    private static final String TAG = "BizPadDao";

    /**
     * Returns the stored handle status of the bundle with this name, or the "not exist" code when
     * no bundle has that name, so callers get one int for both cases.
     */
    public int getResBundleStatus(String name){
        k realm = k.l();
        ResBundle bundle = (ResBundle) realm.a(ResBundle.class).a("name",name).b();
        if(bundle == null){
            return HandleStatusEnum.STATUS_NOT_EXIST.getCode();
        }else{
            return bundle.getHandleStatus();
        }
    }
    /**
     * Writes the whole bundle inside a single transaction block; any existing record is handled by
     * the called method, not checked here.
     */
    public void saveOrUpdateResBundle(final ResBundle bundle) {
        k realm = k.l();

        realm.a(new k.a() {
            @Override
            public void execute(k realm) {
                ResBundle realmBundle = realm.b(bundle);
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
        k realm = k.l();
        realm.a(new k.a() {
            @Override
            public void execute(k bgRealm) {

                ResBundle bizPad = bgRealm.a(ResBundle.class).a("name", resBundle.getName())
                        .a("resources.action", resource.getAction())
                        .a("resources.type", resource.getType())
                        .a("resources.resId", resource.getResId())
                        .b();
                // Adds the resource only when no match was found, so calling this twice with the
                // same values leaves one entry in the bundle's list.
                if (bizPad == null) {
                    //若不存在这条双屏内容，保存
                    ResBundle bundle = bgRealm.a(ResBundle.class).a("name", resBundle.getName()).b();
                    Resource realmResource = bgRealm.a(resource);
                    bundle.getResourceList().a(realmResource);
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
        k realm = k.l();
        LatestResource realmLatestResource = realm.a(LatestResource.class)
                .a("name", latestResource.getName())
                .a("type", latestResource.getType())
                .a("updateTime", updateTime)
                .b();

        //若相等返回true,不等返回false
        if (realmLatestResource != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the record as given, without first looking for an existing entry with the same name
     * and type.
     */
    public void saveLatestResource(final LatestResource latestResource) {
        k realm = k.l();

        realm.a(new k.a() {
            @Override
            public void execute(k realm) {
                LatestResource realmLatestResource = realm.a(latestResource);
            }
        });

    }
    /**
     * Returns the record matching both name and type, or null when there is none.
     */
    public LatestResource getLatestResource(String name,String type){
        k realm = k.l();
        LatestResource latestResource = realm.a(LatestResource.class)
                .a("name", name)
                .a("type", type)
                .b();
        return latestResource;
    }

    /**
     * Only the updateTime field changes; name and type of the passed object are used just to find
     * the stored record.
     */
    public void updateLatestResourceTime(final LatestResource resource,final long updateTime) {
        k realm = k.l();
        realm.a(new k.a() {
            @Override
            public void execute(k realm) {
                LatestResource realmResource = realm.a(LatestResource.class)
                        .a("name", resource.getName())
                        .a("type", resource.getType())
                        .b();
                realmResource.setUpdateTime(updateTime);
            }
        });
    }
    /**
     * Returns every stored bundle, with no filter.
     */
    public List<ResBundle> getResBundleList(){
        k realm =  k.l();
        List<ResBundle> list = realm.a(realm.a(ResBundle.class).a());
        return list;
    }

    /**
     * 从数据库中的ResBundle表中获得双屏名称为name下资源
     *
     * @param name 双屏名称
     * @return List<Resource>
     */
    public List<Resource> getResourceList(String name) {
        k realm = k.l();
        ResBundle realmResBundle = realm.a(ResBundle.class).a("name", name).b();
        return realmResBundle.getResourceList();
    }

    /**
     * 保存资源下载表 name去重
     * @param resDownLoad 资源下载类
     */
    public void saveResDownload(final ResDownLoad resDownLoad){
        k realm = k.l();
        ResDownLoad realmResDownLoad = realm.a(ResDownLoad.class).a("name",resDownLoad.getName()).b();
        if(realmResDownLoad  == null){
            realm.a(new k.a() {
                @Override
                public void execute(k realm) {
                    ResDownLoad realmResDownLoad = realm.b(resDownLoad);

                }
            });
        }
    }
    /**
     * True when an entry matches both name and url; the same name with a different url gives
     * false.
     */
    public boolean getResDownloadByNameAndUrl(String name,String url){
        ResDownLoad resDownLoad = k.l().a(ResDownLoad.class).a("name",name).a("url",url).b();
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
        k realm = k.l();

        realm.a(new k.a() {
            @Override
            public void execute(k realm) {
                ResDownLoad realmResBundle = realm.b(resDownLoad);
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
        ResDownLoad resDownLoad = k.l().a(ResDownLoad.class).a("name",name).a("url",url).b();
        return resDownLoad.getStatus();
    }

    /**
     * 以bundleId更新包状态
     * @param bundleId
     * @param status
     */
    public void updateResBundleStatus(int bundleId,final int status){
        k realm = k.l();
        final ResBundle bundle = realm.a(ResBundle.class).a("bundleId",bundleId).b();
        if(bundle != null){
            realm.a(new k.a() {
                @Override
                public void execute(k realm) {
                    bundle.setHandleStatus(status);

                }
            });
            // Logged only after a matching bundle was found and the status write was made.
            Log.i(TAG, "updateResBundleStatus: 更新状态" + bundleId + "---" + status);
        }


    }
}
