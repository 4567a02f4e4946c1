/*
 * Queries ConnectivityManager anew on each call and maps the active network to a NetState. No
 * network, or one that is not connected, gives NET_NO. Wi-Fi is chosen by type, and anything else
 * by its mobile subtype. getNetworkType ranks that state 0 to 4, and the two boolean helpers
 * compare against it.
 */
package com.beldanix.sdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The state of the active network: none, Wi-Fi, or a mobile generation.
 */
public class NetUtils {

    public enum NetState {
        NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI, NET_UNKNOWN
    }

    public static NetState getNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        // Only TYPE_WIFI counts as Wi-Fi. Any other connected type goes to the subtype switch.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetState.NET_WIFI;
        }
        // The subtype is read as a TelephonyManager network type. A non-mobile network's subtype
        // reaches the default case unless it matches a listed value.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetState.NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetState.NET_3G;
            // LTE is the only 4G value. Any subtype not listed, NETWORK_TYPE_NR among them, gives
            // NET_UNKNOWN.
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetState.NET_4G;
            default:
                return NetState.NET_UNKNOWN;
        }
    }

    /** 4 Wi-Fi, 3 4G, 2 3G, 1 2G, 0 none or unknown. */
    public static int getNetworkType(Context context) {
        // For example, an LTE connection gives NET_4G and so 3. NET_UNKNOWN and NET_NO both give
        // 0, so 0 does not prove there is no connection.
        switch (getNetState(context)) {
            case NET_WIFI:
                return 4;
            case NET_4G:
                return 3;
            case NET_3G:
                return 2;
            case NET_2G:
                return 1;
            default:
                return 0;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // NET_UNKNOWN counts as available, since only NET_NO is excluded.
        return getNetState(context) != NetState.NET_NO;
    }

    public static boolean isWifiConnected(Context context) {
        return getNetState(context) == NetState.NET_WIFI;
    }
}
