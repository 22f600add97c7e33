package com.minonix.core.power;

/**
 *类说明 : 常量定义
 */
public class Constants {

	/**
	 * 状态
	 */
	// active
	public static String STATE_ACTIVE = "active";
	// idle
	public static String STATE_IDLE = "idle";
	// doze
	public static String STATE_DOZE = "doze";
	// sleep
	public static String STATE_SLEEP = "sleep";
	// deep-sleep
	public static String STATE_DEEP_SLEEP = "deep-sleep";
}
