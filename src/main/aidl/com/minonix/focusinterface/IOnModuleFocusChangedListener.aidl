package com.minonix.focusinterface;

oneway interface IOnModuleFocusChangedListener {
    void onFocusWin(String focusName, String moduleName);
    void onFocusLost(String focusName, String moduleName);
}
