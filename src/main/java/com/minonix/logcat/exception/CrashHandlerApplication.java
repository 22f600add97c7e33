package com.minonix.logcat.exception;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.minonix.logcat.Log;
import com.minonix.logcat.util.ProcessUtil;

import java.io.File;

/**
 * 在确定启用Crash功能的进程的Application类中复写此类的缺省实现，使此类成为Application类的父类。
 * 此类中提供了简单的方法获得崩溃日志地址及初始化操作。
 */
public class CrashHandlerApplication extends Application
{
	public static Application mApp;

	private static final String TAG = "CrashHandlerApplication";

	public static String getNativeCrashDir(String processName){
		// For example, "<external storage>/MinonixCrash/com.a.b/NativeCrash/". The trailing
		// separator is part of the result.
		String nativeCrashDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "MinonixCrash" +File.separator + processName+ File.separator + "NativeCrash"
				+ File.separator;
		return nativeCrashDir;
	}

	public static String getJavaCrashDir(String processName){
		String javaCrashDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "MinonixCrash" +File.separator + processName+ File.separator + "JavaCrash"
				+ File.separator;
		return javaCrashDir;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set in attachBaseContext so mApp is available before onCreate runs.
		mApp = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		String processName = ProcessUtil.getName();
		//the process will be called 'com.xxx.yyy:crash' when using crash service.
		//we replace ':' in processName with '.' so the name can be used as a directory name.
		processName = processName.replaceAll(":",".");
		//if the processName is xxx.crash, we should remove the .crash in tail.
		if(processName.endsWith(".crash")){
			// lastIndexOf finds the tail, so a name containing ".crash" earlier keeps it.
			processName = processName.substring(0,
					processName.lastIndexOf(".crash"));
		}

		Log.d(TAG,"process name is:" + processName);

		String nativeCrashDir = getNativeCrashDir(processName);
		String javaCrashDir = getJavaCrashDir(processName);
		CrashLogManager.getInstance().init(this,javaCrashDir,nativeCrashDir, NotifyCrashService.class,getPackageName());
	}
}
