/*
 * Turns raw down and up key events into one press, timed repeat presses and one release per held
 * key. onEvent posts every event to a Handler bound to the looper of the thread that built the
 * detector, so mHandlingEvent and repeatCount are only changed in handler callbacks, one at a
 * time. A down schedules a first repeat, and each repeat schedules the next, until an up, a
 * different key or a detached listener ends the chain. Both repeat delays are read from
 * configuration when the detector is built.
 */
package com.minonix.touchinterface;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.minonix.configure.Configure;
import com.minonix.util.OSDebug;

/**
 * 降低上层处理的复杂度。
 * 上层专注于按键的响应即可。
 *
 * 像普通功能机一样，一个按键可以这样说明
 * 按下--开始响应并连续响应--手指离开按键，抬起，按键释放--一次按键响应结束
 */
public class MinonixKeyboardDetector {

    /**
     * KEY_RECEIVE carries an incoming event; both repeat codes are handled the same way and are
     * kept apart only by which delay scheduled them, and both are removed to stop a chain.
     */
    private static final int KEY_RECEIVE = 0;
    private static final int KEY_FIRST_REPEAT = 1;
    private static final int KEY_SUBSEQUENT_REPEAT = 2;

    /**
     * These are static but are set by every constructor, so the delays of the most recently built
     * detector apply to all instances.
     */
    private static int SUBSEQUENT_REPEAT_TIMEOUT;
    private static int FIRST_REPEAT_TIMEOUT;
    //当前正在处理的事件
    private MinonixKeyEvent mHandlingEvent;
    //连续响应的次数
    private int repeatCount;

    /**
     * Used only to read the repeat delays from configuration.
     */
    private Context mContext;

    private MinonixKeyRepeatListener keyRepeatListener = null;

    public void setKeyRepeatListener(MinonixKeyRepeatListener keyRepeatListener) {
        this.keyRepeatListener = keyRepeatListener;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A listener detached by release or unint ends the held key; nothing more is sent.
            if (keyRepeatListener == null) {
                mHandlingEvent = null;
                return;
            }
            switch (msg.what) {
                case KEY_RECEIVE:
                    handleMsgKeyReceive((MinonixKeyEvent) msg.obj);
                    break;
                case KEY_FIRST_REPEAT:
                    handleMsgKeyRepeat((MinonixKeyEvent) msg.obj);
                    break;
                case KEY_SUBSEQUENT_REPEAT:
                    handleMsgKeyRepeat((MinonixKeyEvent) msg.obj);
                    break;
            }
        }
    };

    public MinonixKeyboardDetector(Context context) {
        this.mContext = context;
        initConfig();
        mHandlingEvent = null;
    }

    private void initConfig() {
        // Defaults are 1000 ms before the first repeat and 500 ms between later ones; holding a
        // key for 2200 ms gives presses 1 at 0, 2 at 1000, 3 at 1500, 4 at 2000, then a release
        // with count 5.
        FIRST_REPEAT_TIMEOUT = Configure.getConfigInt(mContext, "touch_first_repeat_interval", 1000);
        SUBSEQUENT_REPEAT_TIMEOUT = Configure.getConfigInt(mContext, "touch_subsequent_repeat_interval", 500);
    }

    public void onEvent(MinonixKeyEvent keyEvent) {
        // This check runs on the caller's thread; the listener can still be cleared before the
        // posted message is handled, which handleMessage checks again.
        if (keyRepeatListener == null) {
            OSDebug.error("ContentValues", "KeyEvent keyRepeatListener is null!");
            return;
        }

        if (keyEvent == null) {
            OSDebug.error("ContentValues", "KeyEvent is null!");
            return;
        }

        // Posting rather than handling here keeps every state change on the handler thread, in
        // arrival order.
        Message msg = mHandler.obtainMessage(KEY_RECEIVE, keyEvent);
        msg.sendToTarget();
    }

    /**
     * Rules: an up with no held key is dropped, a repeated down or up for the held key is dropped,
     * a different key first releases the held one, and a same-key action change falls through to
     * the switch.
     */
    private void handleMsgKeyReceive(MinonixKeyEvent keyEvent) {

        //1、当前没有正在处理的事件
        if (mHandlingEvent == null) {
            //丢弃输入了抬起信号的情况
            if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                return;
        } else {
            //换了按键则先释放之前的按键；同一按键的相同动作则丢弃
            if (mHandlingEvent.getKeyCode() != keyEvent.getKeyCode()) {
                // The old key gets its release with its own count, and its repeats end, before the
                // new event is handled below.
                sendOutReleaseEvent(mHandlingEvent, repeatCount);
                mHandler.removeMessages(KEY_FIRST_REPEAT);
                mHandler.removeMessages(KEY_SUBSEQUENT_REPEAT);
            } else if (mHandlingEvent.getAction() == keyEvent.getAction())
                return;
        }

        switch (keyEvent.getAction()) {
            case KeyEvent.ACTION_DOWN:
                mHandlingEvent = keyEvent;
                // A new down restarts counting at 1 whatever the previous key reached.
                repeatCount = 1;
                sendOutPressEvent(keyEvent, repeatCount);
                // After this increment repeatCount always holds the count for the next press, so a
                // release reports one more than the last press; releasing before the first repeat
                // gives press 1, release 2.
                repeatCount++;
                Message m = mHandler.obtainMessage(KEY_FIRST_REPEAT, keyEvent);
                // The key is released as soon as the up arrives, even if this delayed message is
                // still pending; the removal on up cancels it.
                mHandler.sendMessageDelayed(m, FIRST_REPEAT_TIMEOUT);
                break;
            case KeyEvent.ACTION_UP:
                sendOutReleaseEvent(keyEvent, repeatCount);
                mHandlingEvent = null;
                // This clears the pending repeats, which ends the repeat chain started on press;
                // key events still queued are handled.
                mHandler.removeMessages(KEY_FIRST_REPEAT);
                mHandler.removeMessages(KEY_SUBSEQUENT_REPEAT);
                break;
        }
    }

    private void handleMsgKeyRepeat(MinonixKeyEvent keyEvent) {
        // Each repeat schedules the next one. The chain stops when a release or another key clears
        // the repeat messages, or when the listener is detached.
        sendOutPressEvent(keyEvent, repeatCount);
        repeatCount++;
        //开启新一轮延时
        Message m = mHandler.obtainMessage(KEY_SUBSEQUENT_REPEAT, keyEvent);
        // Every repeat after the first uses the shorter subsequent delay.
        mHandler.sendMessageDelayed(m, SUBSEQUENT_REPEAT_TIMEOUT);
    }

    /**
     * Reached only from handler callbacks, after handleMessage has found a listener.
     */
    private void sendOutReleaseEvent(MinonixKeyEvent keyEvent, int rc) {
        keyRepeatListener.onKeyRelease(keyEvent.getKeyCode(), rc);
    }

    private void sendOutPressEvent(MinonixKeyEvent keyEvent, int rc) {
        keyRepeatListener.onKeyPressed(keyEvent.getKeyCode(), rc);
    }
}
