package com.minonix.logcat;

import android.content.Context;

/**
 * Adds startSave variants that take level, limit and minutes alongside the context.
 */
public interface ILogCatManager extends ILogCat {

    public void startSave(Context context, int level, int limit);

    public void startSave(Context context, int level, int limit, int minute);
}
