package com.minonix.focusinterface;

oneway interface IOnFocusChangedListener {
    void onFocusChanged(String focusName, in int[] pid);
}
