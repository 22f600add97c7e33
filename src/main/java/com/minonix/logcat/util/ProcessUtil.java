/*
 * Looks up and kills app processes by pid or name. Names come from two sources: getName reads the
 * first NUL-terminated entry of /proc/<pid>/cmdline, while kill(Context, String) and
 * getCurrProcessName scan ActivityManager's list of running processes. getNameSuffix and
 * getPackageName split a name such as "pkg:remote" at its first colon, so both depend on what
 * getName reads from cmdline.
 */
package com.minonix.logcat.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 进程管理工具类，可以通过该类便捷的获取进程名
 */
public class ProcessUtil {
    // cmdline文件最大字符数
    private static final int MAX_PACKAGE_NAME_LENGTH = 128;

    /**
     * Formatted with Locale.US in getName so the pid is written in ASCII digits whatever the
     * default locale; pid 1234 gives /proc/1234/cmdline.
     */
    private static final String CMDLINE_FORMAT = "/proc/%d/cmdline";

    /**
     * 杀死某个进程，可以使用包名或者进程名
     *
     * @param processName 进程名或者包名
     */
    public static void kill(Context context, String processName) {
        // Stays -1 when no running process matches, and the pid > 0 check below then skips the
        // kill.
        int pid = -1;  // 先通过进程名找出进程ID

        ActivityManager am = (ActivityManager) context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses
                = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess :
                runningAppProcesses) {
            // Exact, case-sensitive match; the break means only the first process with this name
            // is killed.
            if (appProcess.processName.equals(processName)) {
                pid = appProcess.pid;
                break;
            }
        }

        if (pid > 0) {
            kill(pid);
        }
    }

    /**
     * 杀死某个进程，通过进程Id
     * @param pid 进程Id
     */
    public static void kill(int pid) {
        android.os.Process.killProcess(pid);
    }

    /**
     * 获取当前进程名
     */
    public static String getName() {
        return getName(android.os.Process.myPid());
    }

    /**
     * 获取进程名后缀
     */
    public static String getNameSuffix() {
        String name = getName();
        int index = name.indexOf(":");
        // Returns an empty string when there is no colon or the colon is last: "pkg:remote" yields
        // "remote", while "pkg:" and "pkg" yield "".
        if (index == -1 || index + 1 >= name.length()) {
            return "";
        }

        return name.substring(index + 1);
    }

    /**
     * 获取进程名称
     *
     * @param pid 进程id
     */
    public static String getName(final int pid) {
        final String proc = String.format(Locale.US, CMDLINE_FORMAT, pid);

        FileInputStream fis = null;
        String name = "";
        try {
            // At most 128 bytes are kept, so a longer name is truncated to its first 128 bytes.
            byte[] lineBuffer = new byte[MAX_PACKAGE_NAME_LENGTH];
            int len = 0;
            int b;
            fis = new FileInputStream(proc);
            // cmdline中的进程名以'\0'结尾，读到结束符或文件末尾即停止
            while ((b = fis.read()) > 0 && len < lineBuffer.length) {
                lineBuffer[len++] = (byte) b;
            }
            // An empty cmdline, or one that can't be opened (the IOException is caught below),
            // leaves name as "", so callers get an empty string rather than null.
            if (len > 0) {
                name = new String(lineBuffer, 0, len, "utf-8");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return name;
    }

    /**
     * 获取包名称
     *
     * @param pid 进程id
     */
    public static String getPackageName(final int pid) {
        String name = getName(pid);
        int index;
        // A name without a colon is returned whole; "pkg:remote" becomes "pkg".
        if (!TextUtils.isEmpty(name) && (index = name.indexOf(':')) != -1) {
            name = name.substring(0, index);
        }
        return name;
    }

    /**
     * 根据Pid得到当前进程名
     */
    public static String getCurrProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Returns null if the current pid isn't in the running-process list.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
        return processName;
    }

}
