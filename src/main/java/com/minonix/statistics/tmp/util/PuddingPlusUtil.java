/*
 * Static device and app details used in request metadata. The serial comes from Build.SERIAL, the
 * production name and channel are stored by init, the ROM version is read from a system property,
 * and the locale comes from the default Locale.
 */
package com.minonix.statistics.tmp.util;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;

import java.util.Locale;

public class PuddingPlusUtil {

	private static String sProduction;
	private static String sChannel;

	public static void init(String production, String channel) {
		sProduction = production;
		sChannel = channel;
	}

	/**
	 * 获取产品序列号
	 */
	public static String getSN() {
		return Build.SERIAL;
	}

	/**
	 * 获取产品名称
	 * 
	 * @param context 上下文
	 * @return 产品名称
	 */
	public static String getProductionName(Context context) {
		// Returns the value passed to init; it is null before init has been called.
		return sProduction;
	}

	/**
	 * 获取渠道号
	 * 
	 * @param context 上下文
	 * @return 渠道号
	 */
	public static String getChannel(Context context) {
		return sChannel;
	}

	public static String getROMVersion() {
		return SystemProperties.get("ro.minonix.version.release", "R006B000D001C00");
	}

	/**
	 * 获取当前的语言地区
	 */
	public static String getLocale() {
		// Joins language and country with a hyphen, e.g. zh-CN for a Chinese, China locale.
		return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
	}
}
