/*
 * Static helpers that query the system ConnectivityManager and WifiManager about the current
 * network. getNetWorkStatus and the isConnected checks read the active NetworkInfo and report
 * whether it is connected and over which transport. getLocalIpAddress reads the Wi-Fi address as
 * an int and turns it into dotted text through intToInetAddress. The private constructor stops the
 * class from being instantiated.
 */
package com.minonix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * None means there is no connectivity service or no connected active network. Other covers any
     * connected type that is neither mobile nor Wi-Fi.
     */
    public enum NetType {Mobile, Wifi, None, Other}

    public static NetType getNetWorkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetType netState = NetType.None;
        if (null == cm) {
            // 无网络连接
            netState = NetType.None;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (null != info && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    //移动网络
                    netState = NetType.Mobile;
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    //wifi网络
                    netState = NetType.Wifi;
                } else {
                    //其他网络
                    netState = NetType.Other;
                }
            } else {
                //无网络连接
                netState = NetType.None;
            }
        }
        return netState;
    }

    public static String getLocalIpAddress(Context context) {
        String ip = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            return ip;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int address = wifiInfo.getIpAddress();
        ip = intToInetAddress(address).getHostAddress();
        return ip;
    }

    public static InetAddress intToInetAddress(int hostAddress) {
        // The lowest byte becomes the first octet, which matches the little-endian int from
        // WifiInfo.getIpAddress. For example, 0x0100A8C0 gives the bytes C0 A8 00 01, which is
        // 192.168.0.1.
        byte[] addressBytes = {(byte) (0xff & hostAddress),
                (byte) (0xff & (hostAddress >> 8)),
                (byte) (0xff & (hostAddress >> 16)),
                (byte) (0xff & (hostAddress >> 24))};

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            // getByAddress only rejects arrays of illegal length, and this array always has four
            // bytes, so this branch is not expected to run.
            throw new AssertionError();
        }
    }

    /**
     * 获取网络是否连接（包括wifi连接和移动网络）
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 获取网络连接信息
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectMgr.getActiveNetworkInfo();
    }

    /**
     * 获取wifi连接信息
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiMgr.getConnectionInfo();
    }

    /**
     * 是否已经连接上wifi
     */
    public static boolean isConnectWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI
                && info.isConnected();
    }
}
