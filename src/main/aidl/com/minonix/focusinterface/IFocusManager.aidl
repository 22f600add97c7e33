package com.minonix.focusinterface;

import com.minonix.focusinterface.IOnFocusChangedListener;
import com.minonix.focusinterface.IOnModuleFocusChangedListener;

interface IFocusManager {
    boolean requestFocus(String focusName);
    boolean releaseFocus(String focusName);
    boolean hasFocus(int pid, String focusName);
    int[] getCurrentFocus(String focusName);
    void addFocusChangedListener(String focusName, IOnFocusChangedListener l);
    void removeFocusChangedListener(String focusName, IOnFocusChangedListener l);
    void addModuleFocusChangedListener(String focusName, String moduleName, IOnModuleFocusChangedListener l);
    void removeModuleFocusChangedListener(String focusName, String moduleName, IOnModuleFocusChangedListener l);
}
