/*
 * Carries one crash to the notify service: report file path, crashing process name and crash type.
 */
package com.minonix.logcat.exception;

/**
 * 定义上报服务使用的崩溃放物信息
 */
public class CrashInfo {

    public interface CrashType{
        int JAVA_CRASH = 0x1;
        int NATIVE_CRASH = 0x2;
    }

    public String crashFilePath;
    /**
     * 进程名
     */
    public String processName;

    public int crashType;

    @Override
    public String toString() {
        return "crashFilePath:" + crashFilePath + " processName:"
                + processName + " crashType:" + crashType;
    }
}
