package com.minonix.touchinterface;

/**
 * @Description: 手势监听
 */
public interface MinonixGestureListener {
    /**
     * 触发了按钮的单击事件
     * @param keycode Code值，参考{@link com.minonix.touchinterface.MinonixKeyCode}
     */
    void onSingleTap(int keycode);

    /**
     * 触发了按钮的双击事件
     * @param keycode Code值，参考{@link com.minonix.touchinterface.MinonixKeyCode}
     */
    void onDoubleTap(int keycode);

    /**
     * 触发了按钮的长按事件
     * @param keycode Code值，参考{@link com.minonix.touchinterface.MinonixKeyCode}
     */
    void onLongClick(int keycode);
}
