/*
 * Names shared by LED effect requests: two keys for volume values and the effect identifiers for
 * boot, volume, network-setup result and low battery.
 */
package com.minonix.led;

/**
 * LED灯常量
 */
public class LEDConstants {

    public static final String KEY_VOLUME_MAX = "volume_max";
    public static final String KEY_VOLUME_CURRENT = "volume_current";
    //开机特效
    public static final String EFFECT_BOOT_COMPLETE = "boot_complete";
    //音量调节灯效
    public static final String EFFECT_VOLUME = "volume";
    public static final String EFFECT_NETWORK_SETTING_SUCCESS = "effect_network_setting_success";
    public static final String EFFECT_NETWORK_SETTING_FAILURE = "effect_network_setting_failure";
    //低电量状态灯效
    public static final String EFFECT_LOW_BATTERY = "effect_low_battery";
}
