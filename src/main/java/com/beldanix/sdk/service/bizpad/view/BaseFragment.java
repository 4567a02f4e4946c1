/*
 * Holds the display settings that carousel pages share: a type tag, a file path, a click URL and a
 * show time stored in milliseconds.
 */
package com.beldanix.sdk.service.bizpad.view;

import android.support.v4.app.Fragment;

import com.beldanix.sdk.constant.AppPaths;

public class BaseFragment extends Fragment {
    public static final String VIDEO = "video";
    public static final String IMAGE = "image";
    protected static final String TAG = "BaseFragment";
    private Long showTime;
    protected static final Long DEFAULT_TIME = Long.valueOf(8);

    /**
     * Default directory that setPath prefixes when it is given a null root.
     */
    public static final String ROOT_PATH = AppPaths.pageDir + AppPaths.sdkTag +"/";

    protected String type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Root and name are joined with no separator, so a non-null root must already end with one.
     * With a null root, name a.mp4 becomes ROOT_PATH followed by a.mp4.
     */
    public void setPath(String rootPath,String name){
        if(rootPath !=null){
            this.path = rootPath + name;
        }else{
            this.path = ROOT_PATH + name;
        }
    }

    private String path;

    private String clickUrl;

    public BaseFragment(String type) {
        super();
        this.type = type;
    }

    public Long getShowTime() {
        return showTime;
    }

    /**
     * Takes seconds and stores milliseconds, so 8 becomes 8000; getShowTime returns the
     * millisecond value. A null argument throws on unboxing.
     */
    public void setShowTime(Long showTime) {
        this.showTime = showTime * 1000;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
