/*
 * Holds the string names of state broadcasts, such as boot ready, core reboot, and remote-control
 * mode open or close; the class declares only constants.
 */
package com.minonix.core.service;

public class StateBroadcast {
	
	//定义接收器名称，广播接收器状态
	public static final String RECEIVER_SYSTEM_BOOT_READY = "minonix_system_boot_ready";

	public static final String RECEIVER_MINONIX_CORE_REBOOT = "minonix_core_reboot";

	/**
	 * Opening and closing remote-control mode use two separate names.
	 */
	public static final String RECEIVER_MINONIX_REMOTE_CONTROL_MODE_OPEN = "minonix_rcm_open";
	public static final String RECEIVER_MINONIX_REMOTE_CONTROL_MODE_CLOSE = "minonix_rcm_close";

    public static final String RECEIVER_MINONIX_VIRTUAL_VOICE = "minonix_virtual_voice";
    public static final String RECEIVER_MINONIX_VIRTUAL_AI = "minonix_virtual_ai";

    public static final String RECEIVER_MINONIX_WAKE_UP= "minonix_virtual_wake_up";

	public static final String RECEIVER_MINONIX_SHOW_SERVICE = "minonix_show_service";
}
