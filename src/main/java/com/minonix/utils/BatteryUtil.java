/*
 * Reads the battery state from the sticky ACTION_BATTERY_CHANGED broadcast, whose last value
 * registerReceiver returns when given a null receiver, without registering anything.
 */
package com.minonix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 电池信息相关helper
 */
public class BatteryUtil {
    /**
     * 判断当前是否在充电
     *
     * @param context 上下文
     * @return 是否在充电
     */
    public static boolean isCharging(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging as well.
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * 当前电池电量百分比
     *
     * @param context 上下文
     * @return 当前电池电量百分比
     */
    public static int getLevelPercent(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For example level 37 of scale 50 gives 74.0 and 74, and level 1 of scale 3 gives 33.33
        // and 33; if both extras are missing, -1 / -1 gives 100.
        float floatNum = (float) level / (float) scale * 100;
        BigDecimal bigDecimal = new BigDecimal(floatNum);
        // HALF_UP rounds a value of 74.5 to 75.
        return bigDecimal.setScale(0, RoundingMode.HALF_UP).intValue();
    }
}
