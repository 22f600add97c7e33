package com.minonix.logcat;

import android.content.Context;

/**
 * Adds startSave variants that take a level range, and minutes, alongside the context.
 */
public interface ILogCatManager extends ILogCat {

    public void startSave(Context context, int minLevel, int maxLevel);

    public void startSave(Context context, int minLevel, int maxLevel, int minute);
}
