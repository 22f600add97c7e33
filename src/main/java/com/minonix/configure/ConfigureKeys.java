/*
 * Holds string constants used as keys for status and configuration values, grouped by nested
 * interfaces that callers name as ConfigureKeys.Config.ASR.HOST and the like. Groups with the same
 * inner name, such as Status.Device and Config.Device, are separate types. The key strings, not
 * the constant names, are what other code sees, so editing a string changes the key for every user
 * of that constant.
 */
package com.minonix.configure;

/**
 * <p>所有可配项的Key统一放在这儿<p/><br>
 */
public interface ConfigureKeys{
    /**
     * Empty group that declares no keys; the same holds for Speaker and Focus below.
     */
    interface SystemService {
    }

    interface Status {
        interface Device {
            String SERIAL_NUMBER = "device.serial_number";
            String PUBLIC_KEY = "device.public_key";
        }
    }

    interface Config {
        interface Device {
            /**
             * Unlike most keys here, this string has no dotted group prefix.
             */
            String CHANNEL = "channel";
            /**
             * Config.Device.PRODUCTION and Config.Updater.PRODUCTION are distinct keys, one
             * prefixed device. and the other updater.
             */
            String PRODUCTION = "device.production";
        }

        interface Cloud {
            /**
             * BASE_AUTHORIZE_URL and AUTHORIZE_URL both end in auth_url but differ in prefix,
             * cloud. against device., so they are two separate keys.
             */
            String BASE_AUTHORIZE_URL = "cloud.auth_url";
            String BASE_CLOUD_SERVER = "cloud.ros_server";
            String ROS_SERVER_TYPE = "cloud.ros_server_type";
            String AUTHORIZE_URL = "device.auth_url";
        }

        interface Updater {
            String PRODUCTION = "updater.production";
        }

        interface Persona {
            String DEFAULT_FACE = "persona.default.face";
        }

        interface Host {
            String HTTP = "host.http";
            String ROS = "host.ros";
            /**
             * Backup keys append .back to the main key string, the same pattern Push.IP_BACKUP
             * follows.
             */
            String HTTP_BACKUP = "host.http.back";
            String ROS_BACKUP = "host.ros.back";
            String VIDEO = "host.video";
        }

        interface ASR {

            String DEFAULT_LANGUAGE = "asr.default_language";
            String IFLYTEK_WAKEUP_THRESHOLD = "asr.iflytek_wakeup_threshold";
            String IFLYTEK_WAKEUP_THRESHOLD_DAY = "asr.iflytek_wakeup_threshold_day";
            String IFLYTEK_WAKEUP_THRESHOLD_NIGHT = "asr.iflytek_wakeup_threshold_night";
            String IFLYTEK_PSEUDO_WAKEUP_THRESHOLD = "asr.iflytek_pseudo_wakeup_threshold";

            /**
             * The three offset keys differ only by the digit 0, 1 or 2 in both constant name and
             * string.
             */
            String IFLYTEK_WAKEUP_THRESHOLD_0_OFFSET = "asr.iflytek_wakeup_threshold_0_offset";
            String IFLYTEK_WAKEUP_THRESHOLD_1_OFFSET = "asr.iflytek_wakeup_threshold_1_offset";
            String IFLYTEK_WAKEUP_THRESHOLD_2_OFFSET = "asr.iflytek_wakeup_threshold_2_offset";

            String NUANCE_APPID = "asr.nuance.appid";
            String NUANCE_KEY = "asr.nuance.key";
            /**
             * HOST and PORT carry nuance in their strings though not in their constant names;
             * ASR.HOST and Face.HOST are different keys.
             */
            String HOST = "asr.nuance.host";
            String PORT = "asr.nuance.port";
            String NUANCE_SENSITIVITY = "asr.nuance_sensitivity";
            String NUANCE_TIMEOUT_SPEECH = "asr.nuance_timeout_speech";
            String NUANCE_MIN_SPEECH = "asr.nuance_min_speech";
            String NUANCE_OFFLINE_CONF = "asr.nuance_offline_conf";
            String IFLYTEK_VAD_EOS = "asr.iflytek_vad_eos";
            String IFLYTEK_VAD_BOS = "asr.iflytek_vad_bos";
            String NUANCE_ABSOLUTE_THRESHOLD = "asr.nuance_absolute_threshold";
            /**
             * The string is prefixed asr.musicscene_ rather than asr.nuance_, unlike the other
             * absolute-threshold key.
             */
            String NUANCE_MUSICESCENE_ABSOLUTE_THRESHOLD = "asr.musicscene_nuance_absolute_threshold";
        }

        interface TTS {
            /**
             * These strings have no tts prefix; SPEAKER is the bare word and the other three
             * extend it with a dot.
             */
            String SPEAKER = "speaker";
            String SPEED = "speaker.speed";
            String PITCH = "speaker.pitch";
            String VOLUME = "speaker.volume";
        }

        interface SceneSwitch {
            String ANIMATION_START_TIMEOUT = "sceneswitch.animation.timeout.start";
            String ANIMATION_MAX_PLAY_TIME = "sceneswitch.animation.max_play_time";
            String ANIMATION_CANCEL_TIMEOUT = "sceneswitch.animation.timeout.cancel";
            String ANIMATION_STOP_TIMEOUT = "sceneswitch.animation.timeout.stop";
        }

        interface Alarm {
            String ALARM_SYNC_SERVER = "alarm.sync_server";
        }

        interface Push {
            String IP = "push.service.ip";
            String IP_BACKUP = "push.service.ip.back";
            String PORT = "push.service.port";
        }

        interface Crash {
            String UPLOAD_URL = "crash.upload_url";
        }

        interface Face {
            String HOST = "face.host";
        }

        /**
         * Every string in this group starts with youkuchild., not with the group name.
         */
        interface YouKu {
            String TIME_START = "youkuchild.time.start";
            String TIME_END = "youkuchild.time.end";
            String TIME_USED = "youkuchild.time.used";
            String TIME_COUNT = "youkuchild.time.count";
            String STATE = "youkuchild.state";
            String TIME_SEND_NOTICE = "youkuchild.time.send.notice";
        }

        interface Camera {
            String PREVIEW_FORMAT = "camera.preview_format";
            String PICTURE_WIDTH = "camera.picture_width";
            String PICTURE_HEIGHT = "camera.picture_height";
            String JPEG_QUALITY = "camera.jpeg_quality";
            String ROTATE_ANGLE = "camera.rotate";
            String BUFFER_SIZE = "camera.buffer_size";
        }
    }

    interface Speaker {
    }

    interface Focus {
    }

}
