package com.beldanix.sdk.base.helper;

import android.content.Context;
import android.util.Log;

import com.beldanix.sdk.SdkBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.NoConnectionReuseStrategy;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

/**
 * HTTP requests over android-async-http; the answer comes back on the thread that made the
 * request, except for getText's.
 */
public class AsyncHttpHelper {
    private static final String TAG = "AsyncHttpHelper";
    /**
     * One client serves every request, so cancelRequests reaches all of them.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        // a request cancelled as it completes leaves its connection shut down; none is kept for the next request
        ((DefaultHttpClient) client.getHttpClient()).setReuseStrategy(NoConnectionReuseStrategy.INSTANCE);
    }

    /**
     * Hands a 2xx body to okCallBack. onSuccess(int, Header[], byte[]) and onFailure may be
     * overridden; an override that calls super keeps okCallBack.
     */
    public static abstract class ResponseCallback extends TextHttpResponseHandler {

        public abstract void okCallBack(String response) throws Exception;

        /**
         * An exception from okCallBack is logged and dropped here, so it never reaches onFailure
         * or the caller.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                okCallBack(responseString);
            } catch (Exception e) {
                Log.e(TAG, "okCallBack: ", e);
            }
        }

        /**
         * A non-2xx answer or a failed connection only gets logged unless a subclass overrides
         * this.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.e(TAG, "onFailure: " + statusCode + " " + responseString, throwable);
        }
    }

    /**
     * The request is filed under the application context, not a caller's.
     */
    public static void get(String url, ResponseCallback callback) {
        client.get(SdkBuilder.getAppContext(), url, callback);
    }

    /** A download: its answer comes on a worker thread, so the callback may do file and network work. */
    public static void getText(String url, ResponseCallback callback) {
        // Set before the request starts, so every callback of this request runs on the worker
        // thread and must not touch views.
        callback.setUsePoolThread(true);
        client.get(SdkBuilder.getAppContext(), url, callback);
    }

    public static void postJson(Context context, String url, String json, ResponseCallback callback) {
        // The body goes out as UTF-8 with the JSON content type; this context is the one the
        // request is filed under.
        client.post(context, url, new StringEntity(json, "UTF-8"), "application/json", callback);
    }

    /** Cancels every request under way, the gets (which go under the app's context) included. */
    public static void cancelRequests(Context context) {
        // context is not used. Every request of the shared client is cancelled, and true lets one
        // already running be interrupted.
        client.cancelAllRequests(true);
    }
}
