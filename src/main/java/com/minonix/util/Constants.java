/*
 * Constant holder: the debug log tag, attach-handling command and handler names, broadcast action
 * strings, and manifest meta-data keys and values for a module's name, type, scene flag and
 * keep-alive setting. The nested interfaces only group them, and their fields are implicitly
 * public static final.
 */
package com.minonix.util;

public class Constants {
    public static final String OS_DEBUG = "osdebug";

    public interface OnAttachCommand {
        String ACTION_REGISTER_CORE_RESTART_RECEIVER = "register_core_start_receiver";

        String EXTRA_ON_CORE_START_HANDLER = "on_core_start_handler";
        String HANDLER_CLIENT_REDO_ATTACH = "client_redo_attach";
        String HANDLER_FORCE_CLIENT_TO_QUIT = "force_client_to_quit";
    }

    public interface Broadcasts {

        String MAIN_SERVICE_START = "com.minonix.mainservice_start";
        String FORCE_ALL_CLIENT_TO_QUIT = "com.minonix.force_all_client_to_quit";

        String ACTION_NOTIFY_CLIENT_MAINSERVICE_START = "notify_client_mainservice_start";


    }

    public interface MODULE {

        String META_KEY_NAME = "MINONIX_MODULE_NAME";
        String META_KEY_TYPE = "MINONIX_MODULE_TYPE";
        String META_KEY_SCENE_FLAG = "MINONIX_SCENE_FLAG";
        String META_VALUE_TYPE_SERVICE = "service";
        String META_VALUE_TYPE_SCENE = "scene";

        /**
         * The type masks are separate bits, so one int can carry both by OR-ing them.
         */
        int TYPE_MASK_SCENE = 0x01;
        int TYPE_MASK_SERVICE = 0x02;

        String META_KEY_KEEP_ALIVE = "MINONIX_KEEP_ALIVE";

        String META_VALUE_SCENE_FLAG_NO_UI = "no_ui";

        int FLAG_SCENE_NO_UI = 0x01;

    }




}
