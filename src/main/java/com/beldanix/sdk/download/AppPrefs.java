/*
 * Stores SDK settings as key–value pairs in the app's default SharedPreferences. These include
 * version strings, URLs, clear and update flags, a push alias and status, a badge count, the
 * screen orientation and a browser-core init flag. Each accessor first fills the shared static
 * prefs field from SdkBuilder.getAppContext() if it is still null, so the SDK context must be set
 * before the first call. Getters return a fixed default for a key that was never written. Setters
 * write one key and commit it, so a getter called right after sees the new value.
 */
package com.beldanix.sdk.download;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.beldanix.sdk.SdkBuilder;
import com.beldanix.sdk.constant.AppPaths;
import com.beldanix.sdk.constant.RunConstants;

public class AppPrefs {
    /**
     * Created on first use and shared by every accessor. It is public, so code elsewhere can
     * replace it, and every getter and setter then reads and writes whatever it holds.
     */
    public static SharedPreferences prefs;

    /**
     * 获取APP版本号
     */
    public static String getAppVersion(){
        if(prefs==null) {
            prefs=PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        // Reads "0.0" until setAppVersion has stored a value, so a fresh install reports "0.0".
        return prefs.getString("APP_VERSION", "0.0");
    }

    /**
     * 设置APP版本号
     *
     * @param v
     */
    public static void setAppVersion(String v){
        if(prefs==null) {
            prefs=PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        editor.putString("APP_VERSION", v);
        // commit() writes synchronously on the calling thread before it returns, unlike apply(),
        // so the next read sees the value. Every setter in this class uses the same edit, put,
        // commit sequence.
        editor.commit();
    }
    public static void setWelcomeUrl(String v){
        if(prefs==null) {
            prefs=PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        editor.putString("welcome_url", v);
        editor.commit();
    }
    public static String getWelcomeUrl() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        return prefs.getString("url_index", AppPaths.baseUrl);
    }
    public static void setUrlIndex(String v){
        if(prefs==null) {
            prefs=PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        editor.putString("url_index", v);
        editor.commit();
    }
    public static String getApiUrl(){
        if(prefs==null) {
            prefs=PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        // Falls back to RunConstants.apiBaseUrl until setApiUrl stores a value; after that the
        // stored value wins over the built-in constant.
        return prefs.getString("api_url", RunConstants.apiBaseUrl);
    }
    public static void setApiUrl(String v){
        if(prefs==null) {
            prefs=PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        editor.putString("api_url", v);
        editor.commit();
    }
    public static String getNeedClear() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        // Kept as a string rather than a boolean, and reads "0" when never set; getNeedUpdate
        // below follows the same rule with its own key.
        return prefs.getString("need_clear", "0");
    }

    public static void setNeedClear(String v) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        editor.putString("need_clear", v);
        editor.commit();
    }
    public static String getNeedUpdate() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        return prefs.getString("need_update", "0");
    }

    public static void setNeedUpdate(String v) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        editor.putString("need_update", v);
        editor.commit();
    }
    public static Boolean getRefKeyFirsted() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        // Defaults to true, so a fresh install reads true until setRefKeyFirsted stores something
        // else.
        return prefs.getBoolean("ref_key_firsted", true);
    }

    public static void setRefKeyFirsted(Boolean value) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        // putBoolean takes a primitive, so the boxed value is unboxed here and passing null throws
        // a NullPointerException.
        editor.putBoolean("ref_key_firsted", value);
        editor.commit();
    }
    /**
     * 获取模板版本号
     */
    public static String getTemplateVersion(){
        if(prefs==null) {
            prefs=PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        // Falls back to AppPaths.bigPadAppUrl when no template version has been saved. The
        // temporary version below uses its own key with the same fallback, so the two can hold
        // different values.
        return prefs.getString("TEMPLATE_VERSION", AppPaths.bigPadAppUrl);
    }

    /**
     * 设置模板版本号
     *
     * @param v
     */
    public static void setTemplateVersion(String v){
        if(prefs==null) {
            prefs=PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        editor.putString("TEMPLATE_VERSION", v);
        editor.commit();
    }

    /**
     * 临时模板版本号
     */
    public static String getTempTemplateVersion(){
        if(prefs==null) {
            prefs=PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        return prefs.getString("TEMP_TEMPLATE_VERSION", AppPaths.bigPadAppUrl);
    }

    /**
     * 设置临时模板版本号
     *
     * @param v
     */
    public static void setTempTemplateVersion(String v){
        if(prefs==null) {
            prefs=PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        editor.putString("TEMP_TEMPLATE_VERSION", v);
        editor.commit();
    }

    public static String getImageRequestId(){
        if(prefs==null) {
            prefs=PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        // An empty string means no request id has been stored yet.
        return prefs.getString("getimage_requestId", "");
    }

    public static void setImageRequestId(String v){
        if(prefs==null) {
            prefs=PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        editor.putString("getimage_requestId", v);
        editor.commit();
    }

    public static void setJpushAlias(String jpushAlias) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        editor.putString("jpush_alias",jpushAlias);
        editor.commit();
    }

    public static String getJpushAlias(){
        if(prefs == null){
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        return prefs.getString("jpush_alias","");
    }

    public static void setJpushStatus(String jpushStatus) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        editor.putString("jpush_status",jpushStatus);
        editor.commit();
    }

    public static String getJpushStatus(){
        if(prefs == null){
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        // Push status reads "open" when it has never been set.
        return prefs.getString("jpush_status", "open");
    }
    public static void setBadgerCount(int count) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        editor.putInt("badger_count",count);
        editor.commit();
    }

    public static int getBadgerCount(){
        if(prefs == null){
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        // Stored as an int and reads 0 when no badge count has been saved.
        return prefs.getInt("badger_count", 0);
    }
    public static void setOrientation(String orientation) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        editor.putString("orientation",orientation);
        editor.commit();
    }

    public static String getOrientation(){
        if(prefs == null){
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        // Orientation reads "portrait" when it has never been set.
        return prefs.getString("orientation", "portrait");
    }


    public static void setTbsInited(boolean inited) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        Editor editor = prefs.edit();
        editor.putBoolean("tbs_inited",inited);
        editor.commit();
    }

    public static boolean isTbsInited(){
        if(prefs == null){
            prefs = PreferenceManager.getDefaultSharedPreferences(SdkBuilder.getAppContext());
        }
        // Reads false until setTbsInited(true) has been called.
        return prefs.getBoolean("tbs_inited", false);
    }
}
