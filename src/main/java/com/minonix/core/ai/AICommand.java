/*
 * Holds one AI command, tagged with its session token, its position in a batch and whether it
 * closes the session, and carries it across processes as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order; suggestion is not among them,
 * so a command rebuilt from a parcel has it null.
 */
package com.minonix.core.ai;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * AI 命令
 */
public class AICommand implements Parcelable {
    /**
     * 当前命令所属的会话标识
     */
    public int token;
    /**
     * 当前命令在该会话标识中是否是最后一条命令
     */
    public boolean isLastCommand;
    /**
     * 命令标识此命令是哪个模块响应处理的, 如:体育模块,天气模块等
     */
    public String target;
    /**
     * 具体的指令
     */
    public String action;
    /**
     * 具体的参数
     */
    public Bundle params;
    /**
     * 改指令在一个会话里面的批量发送的顺序
     */
    public int indexInBatch = -1;

    /**
     * Read only by toString and toBundle; it travels in the Bundle form but not in the parcel.
     */
    public Serializable suggestion;

    public AICommand() {

    }

    @Override
    public String toString() {
        return "target:" + target + ",action:" + action + ",params:" + (params == null ? "null" : params.toString()) + ",suggestion:" + (suggestion == null ? "null" : suggestion.toString()) + ",isLastCommand:" + isLastCommand + ",token:" + token+",indexInBatch:"+indexInBatch;
    }

    protected AICommand(Parcel in) {
        token = in.readInt();
        // The boolean is carried as one byte, 1 for true and 0 for false, matching writeToParcel.
        isLastCommand = in.readByte() != 0;
        target = in.readString();
        action = in.readString();
        params = in.readBundle();
        indexInBatch = in.readInt();
    }


    /**
     * Copies only action, params and suggestion; token, target, isLastCommand and indexInBatch are
     * left out.
     */
    public Bundle toBundle() {
        Bundle data = new Bundle();
        data.putString("action", action);
        data.putBundle("params", params);
        data.putSerializable("suggestion", suggestion);
        return data;
    }

    public static final Creator<AICommand> CREATOR = new Creator<AICommand>() {
        @Override
        public AICommand createFromParcel(Parcel in) {
            return new AICommand(in);
        }

        @Override
        public AICommand[] newArray(int size) {
            return new AICommand[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(token);
        dest.writeByte((byte) (isLastCommand ? 1 : 0));
        dest.writeString(target);
        dest.writeString(action);
        dest.writeBundle(params);
        dest.writeInt(indexInBatch);
    }


}
