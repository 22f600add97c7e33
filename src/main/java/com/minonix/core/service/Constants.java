package com.minonix.core.service;

import android.net.Uri;

/**
 * Service names here must match the names the providing side registers under.
 */
public interface Constants {

	/**
	 * The target method to call when using {@link android.content.ContentResolver#call}, which
	 * trying to retrieve the service manager binder.
	 */
	String METHOD_GET_SERVICE_MANAGER = "getServiceManager";

	/**
	 * The callback interaction binder key defined.
	 */
	String BINDER_KEY = "service";

    String SYSTEM_COMMUNICATOR = "MINONIX_COMMUNICATOR";



    String SYSTEM_SCENESERVICE = "MINONIX_SCENE_SERVICE";
    String SYSTEM_SCENESWITCHSERVICE = "MINONIX_SCENE_SWITCH_SERVICE";
    String SYSTEM_FOCUSMANAGER = "MINONIX_FOCUS_MANAGER";
    String SYSTEM_POWERMANAGER = "MINONIX_POWER_MANAGER";
    String SYSTEM_AUTHORIZOR = "MINONIX_AUTHORIZOR";
    String SYSTEM_SCENE_MANAGER = "MINONIX_SCENE_MANAGER";
    String SYSTEM_ALARM_MANAGER = "MINONIX_ALARM_MANAGER";

    /**
     * The provider at this URI is called with METHOD_GET_SERVICE_MANAGER, and the returned Bundle
     * holds the binder under BINDER_KEY.
     */
    Uri URI = Uri.parse("content://com.minonix.core.services");
}
