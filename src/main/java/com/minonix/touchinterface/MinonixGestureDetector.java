/*
 * Turns a stream of key events into single tap, double tap and long click callbacks for one
 * listener. putKeyEvent posts each event to a handler on the main looper, and handleKeyEvent
 * compares it with the previous event. A runnable posted to the same handler reports a single tap
 * once the double tap window has passed. Because both run on the main thread, the shared last
 * event, last long click and pending tap fields are only touched there. The double tap timeout and
 * the long press repeat count are read once from configuration at construction.
 */
package com.minonix.touchinterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.minonix.configure.Configure;
import com.minonix.util.OSDebug;

/**
 * @Description: 处理Roobo中定义的KeyEvent的手势，包括单击、长按和双击
 */
public class MinonixGestureDetector {
    private static final String TAG = "MinonixGestureDetector";

    /**
     * Milliseconds allowed between the up of one tap and the up of the next for the pair to count
     * as a double tap; used when configuration gives no Integer.
     */
    private static final int DEFAULT_DOUBLE_TAP_TIMEOUT = 300;
    /**
     * A down whose repeat count is 10 or above counts as a long press with this default.
     */
    private static final int DEFAULT_LONG_PRESS_MIN_REPEAT_COUNT = 10;

    private int mDoubleTapTimeout;
    private int mLongPressRepeatCount;

    /**
     * Previous event of any action; an up is acted on only when this holds a down of the same key.
     */
    private MinonixKeyEvent mLastKeyEvent;
    /**
     * Down that already produced onLongClick; it blocks further long clicks for that key until the
     * next up clears it.
     */
    private MinonixKeyEvent mLastLongClickKeyEvent;
    /**
     * Tap waiting for a possible second tap; its time is wall-clock time, not the event's own
     * time.
     */
    private SingleTapEvent mLastSingleTapEvent;

    /**
     * Defaults to true, so a single tap is reported only after the double tap timeout unless this
     * is changed.
     */
    private boolean mIgnoreSingleTap = true;
    private Context mContext;
    private ProcessHandler mProcessHandler;
    private MinonixGestureListener mGestureListener;

    /**
     * 处理Roobo中定义的KeyEvent的手势，包括单击、长按和双击
     * @param listener 手势监听
     */
    public MinonixGestureDetector(Context context, MinonixGestureListener listener) {
        mContext = context.getApplicationContext();
        mProcessHandler = new ProcessHandler();
        mGestureListener = listener;
        initConfig();
    }

    /**
     * 将KeyEvent放入队列处理
     */
    public void putKeyEvent(MinonixKeyEvent keyEvent) {
        if (keyEvent != null) {
            // The handler does not check the message code; posting moves processing to the main
            // thread whatever thread calls this.
            mProcessHandler.obtainMessage(0, keyEvent).sendToTarget();
        } else {
            OSDebug.error(TAG, "KeyEvent is null!");
        }
    }

    public void setGestureListener(MinonixGestureListener listener) {
        mGestureListener = listener;
    }

    /**
     * 双击时屏蔽第一次单击事件
     */
    public void setIgnoreSingleTapOnDoubleTap(boolean ignore) {
        mIgnoreSingleTap = ignore;
    }

    private void initConfig() {
        Object tapTimeout = Configure.getConfig(mContext, "double_tab_timeout");
        // Only an Integer value is taken; anything else, including a missing key, falls back to
        // 300 ms.
        mDoubleTapTimeout = tapTimeout != null && tapTimeout instanceof Integer
                ? (Integer) tapTimeout : DEFAULT_DOUBLE_TAP_TIMEOUT;
        Object longPressRepeatCount = Configure.getConfig(mContext, "long_press_repeat_count");
        mLongPressRepeatCount = longPressRepeatCount != null && longPressRepeatCount instanceof Integer
                ? (Integer) longPressRepeatCount : DEFAULT_LONG_PRESS_MIN_REPEAT_COUNT;
        OSDebug.error(TAG, "config double tap timeout:" + mDoubleTapTimeout + " long press timeout:" + mLongPressRepeatCount);
    }

    /**
     * The very first event is only recorded, since there is nothing to pair it with. A down can
     * report a long press while the key is still held, and an up resolves the gesture of the down
     * before it. The current event always becomes the last event at the end.
     */
    private void handleKeyEvent(MinonixKeyEvent keyEvent) {
        if (mLastKeyEvent != null) {
            int action = keyEvent.getAction();
            switch (action) {
                case MinonixKeyEvent.KeyAction.ACTION_DOWN:
                    // Long press starts at the configured repeat count and is reported once per
                    // press; later repeats of the same key are filtered until the next up.
                    if (keyEvent.getRepeatCount() >= mLongPressRepeatCount) {
                        if (mLastLongClickKeyEvent != null && mLastLongClickKeyEvent.getKeyCode() == keyEvent.getKeyCode()) {
                            OSDebug.error(TAG, "down onLongClick has been called! filter:" + keyEvent.getKeyCode());
                            break;
                        }
                        if (mGestureListener != null) {
                            mGestureListener.onLongClick(keyEvent.getKeyCode());
                        }
                        mLastLongClickKeyEvent = keyEvent;
                        OSDebug.debug(TAG, "onLongClick down:" + keyEvent.getKeyCode());
                    }
                    break;
                case MinonixKeyEvent.KeyAction.ACTION_UP:
                    // An up of a different key from the last event produces no gesture, but it
                    // still clears the long click marker below.
                    if (mLastKeyEvent.getKeyCode() == keyEvent.getKeyCode()) {
                        if (mLastKeyEvent.getAction() == MinonixKeyEvent.KeyAction.ACTION_DOWN) {
                            // The repeat count of the down before the up decides tap or long
                            // click: with threshold 10, a last down at count 3 is a tap and one at
                            // count 12 is a long click.
                            if (mLastKeyEvent.getRepeatCount() < mLongPressRepeatCount) {
                                // A short tap whose up comes within the double tap timeout of the
                                // previous tap's up, on the same key, is a double tap.
                                boolean tapWaiting = mLastSingleTapEvent != null
                                        && System.currentTimeMillis() - mLastSingleTapEvent.eventTime <= mDoubleTapTimeout;
                                // With 300 ms, a first up at 1000 ms and a second up of the same
                                // key at 1250 ms give 250 <= 300, so the pending single tap is
                                // cancelled and a double tap is reported.
                                if (tapWaiting && mLastSingleTapEvent.keyCode == keyEvent.getKeyCode()) {
                                    mProcessHandler.removeCallbacks(mSingleTapConfirmRunnable);
                                    if (mGestureListener != null) {
                                        mGestureListener.onDoubleTap(keyEvent.getKeyCode());
                                    }
                                    OSDebug.debug(TAG, "onDoubleTap:" + keyEvent.getKeyCode());
                                    mLastSingleTapEvent = null; // consume
                                } else {
                                    // A tap of another key confirms a tap still waiting for its
                                    // second one.
                                    if (mIgnoreSingleTap && tapWaiting) {
                                        mProcessHandler.removeCallbacks(mSingleTapConfirmRunnable);
                                        // Must run before mLastSingleTapEvent is replaced, because
                                        // the runnable reports whatever tap that field holds when
                                        // it runs.
                                        mSingleTapConfirmRunnable.run();
                                    }
                                    mLastSingleTapEvent = new SingleTapEvent();
                                    mLastSingleTapEvent.eventTime = System.currentTimeMillis();
                                    mLastSingleTapEvent.keyCode = keyEvent.getKeyCode();
                                    // With the ignore flag set the report waits the double tap
                                    // timeout for a second tap; otherwise it is posted at once, and
                                    // a second tap within the timeout still gives a double tap too.
                                    mProcessHandler.postDelayed(mSingleTapConfirmRunnable, mIgnoreSingleTap ? mDoubleTapTimeout : 0);
                                }
                            } else { // long click
                                // Set when the long press was already reported on a down, so the
                                // up does not report it a second time.
                                if (mLastLongClickKeyEvent != null && mLastLongClickKeyEvent.getKeyCode() == keyEvent.getKeyCode()) {
                                    OSDebug.error(TAG, "onLongClick has been called! filter:" + keyEvent.getKeyCode());
                                } else {
                                    if (mGestureListener != null) {
                                        mGestureListener.onLongClick(keyEvent.getKeyCode());
                                    }
                                    OSDebug.debug(TAG, "onLongClick:" + keyEvent.getKeyCode());
                                }
                            }
                        }
                    } else {
                        OSDebug.error(TAG, "keycode not match! current:"
                                + keyEvent.getKeyCode() + " last:" + mLastKeyEvent.getKeyCode());
                    }
                    // Every up ends the current press, so the next long press can be reported.
                    mLastLongClickKeyEvent = null;
                    break;
            }
        }
        mLastKeyEvent = keyEvent;
    }

    private static class SingleTapEvent {
        int keyCode;
        long eventTime;
    }

    /**
     * Bound to the main looper, so key events and the single tap runnable are handled in order on
     * one thread.
     */
    private class ProcessHandler extends Handler {
        public ProcessHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            MinonixKeyEvent keyEvent = (MinonixKeyEvent) msg.obj;
            handleKeyEvent(keyEvent);
        }
    }

    /**
     * Reports the tap held in mLastSingleTapEvent at the moment it runs and leaves the field set;
     * only the elapsed-time check in handleKeyEvent closes the double tap window.
     */
    private Runnable mSingleTapConfirmRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLastSingleTapEvent != null) {
                OSDebug.debug(TAG, "SingleTap confirm! keyCode:" + mLastSingleTapEvent.keyCode);
                if (mGestureListener != null) {
                    mGestureListener.onSingleTap(mLastSingleTapEvent.keyCode);
                }
            } else {
                OSDebug.error(TAG, "mLastSingleTapEvent is null!");
            }
        }
    };
}
