/*
 * Holds global run settings shared across the SDK. setEnvironment records the chosen environment
 * and fills in the matching page, API and static-resource base URLs.
 */
package com.beldanix.sdk.constant;

public class RunConstants {
    public static RunMode runMode;
    public static Environment environment;
    /**
     * Stays false unless other code sets it.
     */
    public static boolean debugEnabled = false;

    public static String apiPageUrl;
    public static String apiBaseUrl;
    public static String staticBaseUrl;
    /** The host image uploads go to ("host:port"); null uploads to Qiniu's own hosts. */
    public static String uploadHost;

    /**
     * For null or any value not matched below, environment is still assigned but the three URLs
     * keep their previous values, which are null if never set.
     */
    public static void setEnvironment(Environment env){
        environment = env;
        if(env == Environment.PRO){
            apiPageUrl = "https://www.service.example/api.html";
            apiBaseUrl = "https://api.service.example/";
            staticBaseUrl = "https://s.service.example/";
        }else if(env == Environment.UAT){
            apiPageUrl = "http://teast.staging.example/tapi.html";
            apiBaseUrl = "http://eastapi.staging.example/";
            staticBaseUrl = "https://st.service.example/";
        }else if(env == Environment.DEV){
            apiPageUrl = "http://teast.staging.example/tapi.html";
            apiBaseUrl = "http://eastapi.staging.example/";
            staticBaseUrl = "https://st.service.example/";
        }
    }

    /**
     * 运营模式
     */
    public static enum RunMode {
        APP,     //App模式(正式应用)
        LOCAL,   //本地调试
        REMOTE,  //远程调试
        SERVICE  //调试服务器
    }

    /**
     * 运行环境
     */
    public static enum Environment {
        DEV,        //开发环境
        UAT,        //uat测试
        PRO         //生产环境
    }
}
