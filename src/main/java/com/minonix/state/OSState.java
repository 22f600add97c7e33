/*
 * Carries one system status as a pair: a type string, with the Type interface listing the known
 * values, and a flag that is true while the status is in progress and false once it has ended. It
 * implements Parcelable so instances can be passed between processes. writeToParcel writes the
 * type and then the flag as a byte, and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order. equals and hashCode both use the two fields, so two instances with
 * the same type and flag act as the same key in maps and sets. Some Type constants share a string:
 * for example, ERROR and OUTPUT_ERROR are both "error".
 */
package com.minonix.state;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系统的状态信息
 */
public class OSState implements Parcelable {

    /**
     * The value is not checked against Type, so any string, including null, can be stored. equals,
     * hashCode and toString all accept a null type.
     */
    private String type;
    // state 为true表示正在进行中，为false表示该状态结束
    private boolean state;

    /**
     * Copies through the getters, so the new object holds the same type reference and flag.
     * Passing null throws NullPointerException.
     */
    public OSState(OSState state) {
        this.type = state.getType();
        this.state = state.getState();
    }

    public OSState(String type, boolean state) {
        this.state = state;
        this.type = type;
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them. Changing one side without the
     * other misreads the parcel.
     */
    protected OSState(Parcel in) {
        type = in.readString();
        state = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // The flag is written as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (state ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR. It rebuilds instances through the Parcel
     * constructor and creates arrays for typed array reads.
     */
    public static final Creator<OSState> CREATOR = new Creator<OSState>() {
        @Override
        public OSState createFromParcel(Parcel in) {
            return new OSState(in);
        }

        @Override
        public OSState[] newArray(int size) {
            return new OSState[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    /**
     * type 字段命名空间
     */

    public interface Type {
        /**
         * 唤醒
         */
        String WAKEUP = "wakeup";

        /**
         * 云端语音处理，asr，tts以及解析
         */
        String SPEAKING = "speaking";

        /**
         * TTS 播放
         */
        String TTS = "tts_play";

        /**
         * 云端解析中
         */
        String AI_LOADING = "ai_loading";

        /**
         * 媒体加载中
         */
        String MEDIA_LOADING = "media_loading";

        /**
         * 录音
         */
        String RECORD = "record";

        /**
         * 错误
         */
        String ERROR = "error";

        /**
         * 进入睡眠模式
         */
        String SLEEP = "sleep";

        /**
         * 进入配网模式
         */
        String NET_CONFIG = "net_config";

        /**
         * 无网络模式
         */
        String NO_NETWORK = "no_network";

        /**
         * 任务执行完毕
         */
        String ACTION_DONE = "action_done";

        /**
         * 进入深度睡眠模式
         */
        String DEEP_SLEEP = "deep_sleep";

        /**
         * 音乐播放状态
         */
        String MUSIC_PLAY = "music_play";

        /**
         * 充电中
         */
        String CHARGING = "Charging";

        /* ------------------------------------------
         * 以下为输出状态的命名空间
         */
        /**
         * 唤醒待命状态
         */
        String OUTPUT_WAKEUP_STANDBY = "wakeup_standby";

        /**
         * 所有的loading
         */
        String OUTPUT_LOADING = "loading";

        /**
         * 所有的错误
         */
        String OUTPUT_ERROR = "error";

        /**
         * 等待唤醒
         */
        String OUTPUT_WAIT_WAKEUP = "wait_wakeup";

        /**
         * 睡眠等待唤醒
         */
        String OUTPUT_SLEEP_WAIT_WAKEUP = "sleep_wait_wakeup";

        /**
         * 监听中
         */
        String OUTPUT_LISTENING = "listen";

        /**
         * 配网
         */
        String OUTPUT_NET_CONFIG = "net_config";

        /**
         * 无网络
         */
        String OUTPUT_NO_NETWORK = "no_network";

        /**
         * TTS
         */
        String OUTPUT_TTS = "tts";

        /**
         * 媒体播放
         */
        String OUTPUT_MEDIA_PLAYING = "media_playing";

        /**
         * 深度睡眠
         */
        String OUTPUT_DEEP_SLEEP = "deep_sleep";

        /**
         * 充电
         */
        String OUTPUT_CHARGING = "charging";

    }

    public interface State {
        boolean STATE_ING = true;
        boolean STATE_END = false;
    }

    @Override
    public String toString() {
        return "OSState{" +
                "type='" + type + '\'' +
                ", state=" + state +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OSState osState = (OSState) o;

        if (state != osState.state) return false;
        return type != null ? type.equals(osState.type) : osState.type == null;

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        // For example, a null type with state true gives 31 * 0 + 1 = 1. Equal objects always get
        // equal hashes because both methods use the same two fields.
        result = 31 * result + (state ? 1 : 0);
        return result;
    }
}
