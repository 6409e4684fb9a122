/*
 * Answers connectivity questions through ConnectivityManager and WifiManager: whether any network,
 * Wi-Fi or mobile data is available, the active network type, the connected Wi-Fi name and the
 * device MAC address. The three isConnected checks combine getConnectionType with
 * getConnectWifiSsid and test the lowercased name for a fixed substring. The availability checks
 * return false, and getConnectionType returns -1, when the service or the network info is missing.
 * The MAC helpers return null on any exception.
 */
package cn.ixvaren.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * 网络检测工具
 */
public class NetworkDetector {

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Stays false unless an active network exists and reports isAvailable.
        boolean isEnable = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                isEnable = true;
            }
        }
        return isEnable;
    }

    /**
     * Wifi是否可用
     */
    public static boolean isWifiAvailable(Context context) {
        boolean isEnable = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Looks up the Wi-Fi network info by type, whether or not it is the active network.
            NetworkInfo networkInfo = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isAvailable()) {
                isEnable = true;
            }
        }
        return isEnable;
    }

    /**
     * 获取连接的WIFI名称
     */
    public static String getConnectWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.
                getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Nothing here catches exceptions, so a null manager or connection info surfaces as a
        // NullPointerException in the caller, including the isConnected checks.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    /**
     * 移动网络是否可用
     */
    public static boolean isMobileAvailable(Context context) {
        boolean isEnable = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isAvailable()) {
                isEnable = true;
            }
        }
        return isEnable;
    }

    /**
     * 取得当前网络连接类型
     */
    public static int getConnectionType(Context context) {
        // -1 means no active available network; otherwise the value is a ConnectivityManager type
        // constant such as TYPE_WIFI.
        int type = -1;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                type = networkInfo.getType();
            }
        }
        return type;
    }

    /**
     * 判断是否连接的是cmcc的Wifi
     */
    public static boolean isConnectedCMCC(Context context) {
        // The && short-circuits, so the SSID is read only when the active network is Wi-Fi;
        // lowercasing makes the substring match ignore case.
        return (getConnectionType(context) == ConnectivityManager.TYPE_WIFI) &&
                (getConnectWifiSsid(context).toLowerCase().contains("cmcc"));
    }

    /**
     * 判断是否连接的是ChinaNet的Wifi
     */
    public static boolean isConnectedChinaNet(Context context) {
        return (getConnectionType(context) == ConnectivityManager.TYPE_WIFI) &&
                (getConnectWifiSsid(context).toLowerCase().contains("chinanet"));
    }

    /**
     * 判断是否连接的是Unicom的Wifi
     */
    public static boolean isConnectedUnicom(Context context) {
        return (getConnectionType(context) == ConnectivityManager.TYPE_WIFI) &&
                (getConnectWifiSsid(context).toLowerCase().contains("unicom"));
    }

    /**
     * 获取本地Mac地址
     */
    public static String getLocalMacAddress(Context context) {
        String mac = null;
        try {
            // Uses the given context directly rather than its application context; any exception
            // is logged and the method returns null.
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
            // android 获得本机 mac address
            Log.e("mac", "MAC=" + mac);
        } catch (Exception e) {
            Log.e("mac", "", e);
            return null;
        }
        return mac;
    }

    /**
     * Mac地址去掉“：”。
     */
    public static String getLocalMacAddressWithoutColon(Context context) {
        String address = null;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            address = info.getMacAddress();
            // android 获得本机 mac address
            Log.e("mac", "MAC=" + address);
            // Removes every colon, so "01:02:03" becomes "010203"; a null address throws here, and
            // the catch returns null.
            address = address.replaceAll(":", "");
        } catch (Exception e) {
            Log.e("mac", "", e);
            return null;
        }
        return address;
    }
}
