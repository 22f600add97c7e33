/*
 * Reads device and app values used for statistics. Each Configure lookup passes a fixed key and
 * returns the given default when the value is absent. getPackageVersion asks PackageManager for
 * the version name of a named package.
 */
package com.minonix.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.minonix.configure.Configure;

/**
 * 获应用通用的配置
 */

public class ConfigureReader {


    /**
     * 获取设备SN号
     */
    public static String getSerialNumber(Context context) {
        // Unlike the other lookups, this one reads through getStatusString, and it falls back to
        // "NO_SN".
        String key = "device.serial_number";
        return Configure.getStatusString(context, key, "NO_SN");
    }

    /**
     * 获取整型channelId
     */
    public static int getChannelId(Context context) {
        return Configure.getConfigInt(context, "channel", 10000);
    }

    /**
     * 获取产品型号
     */
    public static String getProductionName(Context context) {
        return Configure.getConfigString(context, "device.production", "UNKNOWN_PRODUCT");
    }

    /**
     * 获取ROM版本
     */
    public static String getROMVersion(Context context) {
        return Configure.getConfigString(context, "device.rom_version", "UNKNOWN_VERSION");
    }

    /**
     * 获取指定应用的版本
     */
    public static String getPackageVersion(Context context, String packageName) {
        String versionName = "";
        PackageManager packageManager=context.getApplicationContext().getPackageManager();
        PackageInfo packageInfo = null;
        // An unknown package raises NameNotFoundException, which is only printed. packageInfo then
        // stays null and the method returns the empty string.
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }

        return versionName;
    }
}
