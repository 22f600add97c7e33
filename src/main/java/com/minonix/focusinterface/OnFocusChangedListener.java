/*
 * Deprecated callback given the pid array sent with each focus change.
 */
package com.minonix.focusinterface;

@Deprecated
public interface OnFocusChangedListener {
    void onFocusChanged(int[] pid);
}
