/*
 * Static helpers that a hosted page and the main activity call to exit, hide or relaunch the app
 * and to read device, network, memory and version facts. Most getters return their result as a
 * JSON string. getNetwork and getAppVersionCode also push the same data to the page as an
 * onTsEvent call through MainActivity.mJavaScriptInterface, so that interface must be set before
 * they run. Orientation and the clear-cache flag are persisted through AppPrefs, so
 * setScreenDirection and getScreenDirection agree across restarts.
 */
package com.beldanix.sdk.service.sys;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;
import com.beldanix.sdk.base.utils.NetUtils;
import com.beldanix.sdk.base.utils.Utils;
import com.beldanix.sdk.base.utils.FileOpenUtils;
import com.beldanix.sdk.base.utils.ActivityConfigUtils;
import com.beldanix.sdk.download.AppPrefs;
import com.beldanix.sdk.entry.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统服务类
 */
public class SystemService {
    private final static String TAG = "SystemService";

    /**
     * 退出应用
     */
    public static void quit(final Activity activity) {
        //先关闭当前activity
        activity.finish();

        //新建线程延时结束进程
        new Thread(() -> {
            // The 250 ms pause gives finish() time to proceed on the main thread before the
            // process is killed; if the sleep is interrupted, the process is not killed at all.
            try {
                Thread.sleep(250);
                //正常退出app
                MobclickAgent.onKillProcess(activity);//退出统计数据保存
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }).start();
    }

    /**
     * 隐藏应用
     */
    public static void hideQuit(Activity activity) {
        activity.moveTaskToBack(true);
    }

    /**
     * 标记需要清除缓存并重新启动应用
     */
    public static void clearCache(Context context) {
        // The flag is stored before the relaunch so it is already persisted when the launch
        // activity starts again.
        AppPrefs.setNeedClear("1");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TOP removes activities above the launch activity if it is already in the task, so
        // the user lands back on it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 获取电话号码
     */
    public static String getPhoneNum(Context context) {
        String num = "";
        // Any failure from Utils.getPhoneNumber is swallowed, and the caller gets an empty string
        // instead.
        try {
            num = Utils.getPhoneNumber(context);
        } catch (Exception e) {
        }
        return num;
    }

    /**
     * 获取app版本号
     */
    public static String getAppVersion(Context context) {
        return FileOpenUtils.getVersionName(context);
    }

    /**
     * 获取手机信息
     */
    public static String getMobile(Context context) {
        // Reports the model name, the SDK level as a string and the ANDROID_ID, for example
        // {"type":"<model>","OS":"29","deviceId":"<id>"}.
        String type = Build.MODEL;
        String OS = Build.VERSION.SDK;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String result = "";
        try {
            JSONObject object = new JSONObject();
            object.put("type", type);
            object.put("OS", OS);
            object.put("deviceId", deviceId);
            result = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取当前网络情况,3g,wifi
     */
    public static String getNetwork(Context context) {
        String type = "";
        boolean available = false;
        // Only codes 1 to 4 map to a named type; any other code leaves type empty and available
        // false, e.g. {"available":false,"type":""}.
        switch (NetUtils.getNetworkType(context)) {
            case 4:
                type = "WIFI";
                available = true;
                break;
            case 3:
                type = "4G";
                available = true;
                break;
            case 2:
                type = "3G";
                available = true;
                break;
            case 1:
                type = "2G";
                available = true;
                break;
        }
        String result = "";
        try {
            JSONObject object = new JSONObject();
            object.put("available", available);
            object.put("type", type);
            result = object.toString();

            //通知h5网络变化
            JSONObject eventJson = new JSONObject();
            eventJson.put("event", "NETWORK_CHANGE");
            eventJson.put("data", object);
            // The JSON is placed inside single quotes in the script, so the page receives it as
            // one string argument to onTsEvent.
            String onTsEvent = String.format("javascript: onTsEvent('%s')", eventJson.toString());
            MainActivity.mJavaScriptInterface.callJs(onTsEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 使用手机默认浏览器打开链接
     */
    public static boolean goUrl(String destUrl, Activity activity) {
        // Returns true only once startActivity has returned; if no activity can handle the URI,
        // the exception propagates and nothing is returned.
        boolean flg = false;
        Uri uri = Uri.parse(destUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
        flg = true;
        return flg;
    }

    /**
     * 获取页面版本
     */
    public static String getPageVersion() {
        return AppPrefs.getTemplateVersion();
    }

    public static void toast(String msg, Activity activity) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取app版本编码
     */
    public static String getAppVersionCode(Context context) {
        // Two objects carry the same version: jsonObject is returned to the caller, while object
        // is wrapped in a VERSION_GET event for the page.
        int versionCode = FileOpenUtils.getVersionCode(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            //通知h5版本获取成功
            JSONObject object = new JSONObject();
            object.put("version", versionCode);

            JSONObject eventJson = new JSONObject();
            eventJson.put("event", "VERSION_GET");
            eventJson.put("data", object);

            String onTsEvent = String.format("javascript: onTsEvent('%s')", eventJson.toString());
            MainActivity.mJavaScriptInterface.callJs(onTsEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 获取系统信息
     */
    public static String getSystemInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Each value is computed by its own helper; a JSONException aborts the remaining puts
            // and leaves a partial object.
            jsonObject.put("ip", getWifiIpAddress(context));
            jsonObject.put("availRam", getAvailMemory(context) + "MB");
            jsonObject.put("totalRam", getTotalRam(context));
            jsonObject.put("mac", getMacAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("system", jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * 获取wlan0网卡的MAC地址
     */
    public static String getMacAddress() {
        // Only the interface named wlan0 is read. If it is missing, or enumeration throws, the
        // fixed fallback string is returned; if it exists but has no hardware address, the result
        // is an empty string.
        String macSerial = null;
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();//获取mac地址的字节数组
                if (macBytes == null) {
                    return "";
                }

                //格式化mac地址
                StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, e.g. bytes
                    // 0x1A,0x2B give "1A:2B:", and the trailing colon is removed below.
                    macBuilder.append(String.format("%02X:", b));
                }

                //删除末尾的冒号
                if (macBuilder.length() > 0) {
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }

                macSerial = macBuilder.toString();
                break;
            }
        } catch (Exception ex) {
            return "02:00:00:00:00:00";
        }

        return macSerial != null ? macSerial : "02:00:00:00:00:00";
    }

    private static String getWifiIpAddress(Context context) {
        String ipv4;
        WifiManager wifimanage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);//获取wifi服务
        WifiInfo wifiinfo = wifimanage.getConnectionInfo();
        int ipAddress = wifiinfo.getIpAddress();
        // The int holds the address with the first octet in the lowest byte, so 0x0101A8C0 yields
        // 192.168.1.1.
        ipv4 = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        return ipv4;
    }

    /**
     * 获取当前可用内存
     */
    private static long getAvailMemory(Context context) {
        // 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        System.out.println("可用内存---->>>" + mi.availMem / (1024 * 1024));
        // Integer division turns bytes into whole megabytes, e.g. 1610612736 bytes gives 1536, so
        // any fraction is dropped.
        return mi.availMem / (1024 * 1024);
    }


    /**
     * 系统总内存
     */
    public static String getTotalRam(Context context) {
        String path = "/proc/meminfo";
        String firstLine = null;
        int totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            // Only the first line is read, and its second whitespace-separated token is taken as
            // the total in kB, e.g. "MemTotal: 3809848 kB" gives "3809848".
            firstLine = br.readLine().split("\\s+")[1];
            br.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (firstLine != null) {
            // kB divided by 1024*1024 gives GB and is rounded up, so 3809848 kB, about 3.63,
            // reports 4; if the file could not be read, the result stays "0GB".
            totalRam = (int) Math.ceil((Float.valueOf(Float.valueOf(firstLine) / (1024 * 1024)).doubleValue()));
        }
        return totalRam + "GB";
    }

    /**
     * 重启APP
     */
    public static void restartApp() {
        Log.i(TAG, "restartApp: 重启APP");
        MainActivity.restart();
    }

    /**
     * 刷新首页页面
     */
    public static void reloadIndex(WebView mWebView) {
        mWebView.reload();
    }

    /**
     * 关机
     */
    public static void shutDown() {
        try {
            // Reaches the power manager binder through hidden platform classes by reflection and
            // invokes shutdown(false, true); any missing class or method, or a refused call, is
            // only logged.
            Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
            Method getService = ServiceManager.getMethod("getService", String.class);
            Object oRemoteService = getService.invoke(null, Context.POWER_SERVICE);
            Class<?> cStub = Class.forName("android.os.IPowerManager$Stub");
            Method asInterface = cStub.getMethod("asInterface", IBinder.class);
            Object oIPowerManager = asInterface.invoke(null, oRemoteService);
            Method shutdown = oIPowerManager.getClass().getMethod("shutdown", boolean.class, boolean.class);
            shutdown.invoke(oIPowerManager, false, true);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * 设置屏幕横竖屏
     */
    public static void setScreenDirection(String orientation, MainActivity activity) {
        // Only "x" (landscape) and "y" (portrait) are acted on; any other value changes neither
        // the screen nor the stored preference.
        if ("x".equals(orientation)) {
            ActivityConfigUtils.setOrientation("landscape", activity);
            AppPrefs.setOrientation("landscape");
        } else if ("y".equals(orientation)) {
            ActivityConfigUtils.setOrientation("portrait", activity);
            AppPrefs.setOrientation("portrait");
        }
    }


    /**
     * 获取屏幕的横竖屏
     */
    public static String getScreenDirection() {
        String orientation = AppPrefs.getOrientation();
        String result = orientation;
        // Maps the stored value back to "x" or "y"; any other stored value is returned unchanged.
        if ("portrait".equals(orientation)) {
            result = "y";
        } else if ("landscape".equals(orientation)) {
            result = "x";
        }
        return result;
    }
}
