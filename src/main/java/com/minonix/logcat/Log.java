/*
 * Static logging facade. Until instance has run, every level method writes straight to
 * android.util.Log; after that, calls go to the one shared ILogCat backend from LogCat. instance
 * builds that backend once: it sets the log service package to "com.minonix.core", initialises it
 * with the given context and opens it. The Intent and Bundle overloads turn extras into key:value
 * text and log it at debug level.
 */
package com.minonix.logcat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Set;

public class Log {
    /**
     * Called only for its side effect of setting the static logCat; the Log object itself is
     * thrown away.
     */
    private Log(Context context, String tag) {
        // A null tag falls back to "Base".
        logCat = LogCat.getInstance(tag != null ? tag : TAG);
        logCat.setLogServicePackage("com.minonix.core");
        logCat.init(context);
        logCat.openLog();
    }

    /**
     * Null until instance runs. The level methods test it on each call to choose between the
     * backend and android.util.Log.
     */
    private static ILogCat logCat = null;
    private static String TAG = "Base";

    /**
     * The synchronized null check builds the backend at most once. Later calls change nothing,
     * even with another tag or context.
     */
    public static synchronized void instance(Context context, String tag) {
        if (logCat == null) {
            new Log(context, tag);
        }
    }

    /**
     * String overloads sit next to the Object ones so that, on the fallback path, a String reaches
     * android.util.Log with no String.valueOf conversion.
     */
    public static void v(String tag, String msg) {
        if (logCat == null) {
            android.util.Log.v(tag, msg);
        } else {
            logCat.v(tag, msg);
        }
    }

    public static void v(String tag, Object msg) {
        if (logCat == null) {
            // Object messages are turned into strings only on the fallback path; a null message
            // becomes "null", as android.util.Log takes no null message.
            android.util.Log.v(tag, String.valueOf(msg));
        } else {
            logCat.v(tag, msg);
        }
    }

    public static void v(String tag, Object msg, Throwable tr) {
        if (logCat == null) {
            android.util.Log.v(tag, String.valueOf(msg), tr);
        } else {
            logCat.v(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (logCat == null) {
            android.util.Log.i(tag, msg);
        } else {
            logCat.i(tag, msg);
        }
    }
    public static void i(String tag, Object msg) {
        if (logCat == null) {
            android.util.Log.i(tag, String.valueOf(msg));
        } else {
            logCat.i(tag, msg);
        }
    }
    public static void i(String tag, Object msg, Throwable tr) {
        if (logCat == null) {
            android.util.Log.i(tag, String.valueOf(msg), tr);
        } else {
            logCat.i(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (logCat == null) {
            android.util.Log.d(tag, msg);
        } else {
            logCat.d(tag, msg);
        }
    }
    public static void d(String tag, Object msg) {
        if (logCat == null) {
            android.util.Log.d(tag, String.valueOf(msg));
        } else {
            logCat.d(tag, msg);
        }
    }

    public static void d(String tag, Object msg, Throwable tr) {
        if (logCat == null) {
            android.util.Log.d(tag, String.valueOf(msg), tr);
        } else {
            logCat.d(tag, msg, tr);
        }
    }
    /**
     * Example: action "a" with extras {k=1, n=null} logs msg + " act=a,k:1,n:null". The key order
     * follows the bundle's key set.
     */
    public static void d(String tag, String msg, Intent intent) {

        StringBuilder sb = new StringBuilder();
        // A null intent throws NullPointerException here, because getAction is called on it before
        // anything is logged.
        sb.append("act=").append(intent.getAction());

        Bundle b = intent.getExtras();
        if (b != null) {
            Set<String> keys = b.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object v = b.get(key);
                if (v == null) {
                    sb.append(',').append(key).append(':').append("null");
                } else {
                    sb.append(',').append(key).append(':').append(v.toString());
                }
            }
        }
        // Goes through d(String, String), so the text follows the same backend-or-fallback choice
        // as other debug calls.
        d(tag, msg + " " + sb.toString());
    }

    /**
     * Example: d(tag, "m", b) with b = {k=1} logs "m msg=m,k:1", so the message appears twice.
     */
    public static void d(String tag, String msg, Bundle b) {

        StringBuilder sb = new StringBuilder();
        sb.append("msg=" + msg);

        // A null bundle logs only the message, for example "m msg=m".
        if (b != null) {
            Set<String> keys = b.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object v = b.get(key);
                if (v == null) {
                    sb.append(',').append(key).append(':').append("null");
                } else {
                    sb.append(',').append(key).append(':').append(v.toString());
                }
            }
        }
        d(tag, msg + " " + sb.toString());
    }

    public static void w(String tag, String msg) {
        if (logCat == null) {
            android.util.Log.w(tag, msg);
        } else {
            logCat.w(tag, msg);
        }
    }

    public static void w(String tag, Object msg) {
        if (logCat == null) {
            android.util.Log.w(tag, String.valueOf(msg));
        } else {
            logCat.w(tag, msg);
        }
    }

    public static void w(String tag, Object msg, Throwable tr) {
        if (logCat == null) {
            android.util.Log.w(tag, String.valueOf(msg), tr);
        } else {
            logCat.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (logCat == null) {
            android.util.Log.e(tag, msg);
        } else {
            logCat.e(tag, msg);
        }
    }

    /**
     * No e overload here takes an Object together with a Throwable; at error level only a String
     * message can be paired with a Throwable.
     */
    public static void e(String tag, Object msg) {
        if (logCat == null) {
            android.util.Log.e(tag, String.valueOf(msg));
        } else {
            logCat.e(tag, msg);
        }
    }

    /**
     * With the backend set, this resolves to ILogCat.e(String, String, Throwable), the String
     * variant rather than the Object one.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (logCat == null) {
            android.util.Log.e(tag, msg, tr);
        } else {
            logCat.e(tag, msg, tr);
        }
    }

}
