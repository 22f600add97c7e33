/*
 * Callback told when a module wins or loses a named focus.
 */
package com.minonix.focusinterface;

public interface OnModuleFocusChangedListener {
    void onFocusWin(String focusName, String moduleName);
    void onFocusLost(String focusName, String moduleName);
}
