package com.beldanix.sdk.service.bizpad.carousel;

import com.beldanix.sdk.constant.AppPaths;

/**
 * One carousel item: an "image" or a "video" at a path under the page folder, shown for a number
 * of seconds, with the url that a tap on it reports.
 */
public class Carousel {
    private final String type;
    private final String path;
    private final int seconds;
    private final String clickUrl;

    public Carousel(String type, String path, int seconds, String clickUrl) {
        this.type = type;
        this.path = path;
        this.seconds = seconds;
        this.clickUrl = clickUrl;
    }

    public String getType() {
        // Not checked against "image" or "video".
        return type;
    }

    /** The file under the page bundle's folder. */
    public String getPath() {
        // pageDir is joined without a separator; e.g. path "a.jpg" gives pageDir + sdkTag +
        // "/a.jpg".
        return AppPaths.pageDir + AppPaths.sdkTag + "/" + path;
    }

    /** How long the item shows, in milliseconds. */
    public long getTime() {
        // The long factor keeps large values from overflowing int; e.g. 5 seconds gives 5000.
        return seconds * 1000L;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
