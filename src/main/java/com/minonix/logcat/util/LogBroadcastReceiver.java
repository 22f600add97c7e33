/*
 * Applies log switches from a broadcast to one LogCat, acting only on the extras the intent
 * carries.
 */
package com.minonix.logcat.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minonix.logcat.LogCat;

/**
 * Lets the log manager switch the log of this process: "log_open" opens or closes it, and
 * "min_level" / "max_level" set its level range.
 */
public class LogBroadcastReceiver extends BroadcastReceiver {

    private final LogCat logCat;

    public LogBroadcastReceiver(LogCat logCat) {
        this.logCat = logCat;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Opening resets the level range, so the switch goes first.
        if (intent.hasExtra("log_open")) {
            // hasExtra was checked first, so the false default is not the value used.
            if (intent.getBooleanExtra("log_open", false)) {
                logCat.openLog();
            } else {
                logCat.closeLog();
            }
        }
        if (intent.hasExtra("min_level") || intent.hasExtra("max_level")) {
            // A missing bound falls back to the full range: an intent with only "max_level" keeps
            // the minimum at VERBOSE.
            logCat.setLogLevel(intent.getIntExtra("min_level", LogCat.VERBOSE),
                    intent.getIntExtra("max_level", LogCat.ERROR));
        }
    }
}
