/*
 * Holds the app's crash settings and links both crash paths to the notify service. init checks and
 * stores the Java and native crash directories, the service class name and the package name, then
 * installs CrashHandler for Java crashes and hands the native directory to NativeCrash.
 * notifyCrash builds an explicit intent carrying a file path, process name and crash type and
 * starts that service; getCrashInfo reads the same extras back into a CrashInfo. init must run
 * before notifyCrash, which uses the stored context, package and service name.
 */
package com.minonix.logcat.exception;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.minonix.logcat.Log;

/**
 * 此类提供一些初始化操作，如需开启Crash功能，需在Application中增加初始化调用
 * <p>
 * 具体操作流程如下： <br>
 * 1. 在Application中加入初始化调用 <br>
 * 
 * <pre>
 * <code>
	        String nativeCrashDir = CrashHandlerApplication.getNativeCrashDir(processName);
	        String javaCrashDir = CrashHandlerApplication.getJavaCrashDir(processName);
	        CrashLogManager.getInstance().init(this, javaCrashDir,
	                nativeCrashDir, NotifyCrashService.class, getPackageName());
		
		</code>
 * </pre>
 * <p>
 * 
 * 2. 在AndroidManifest文件中注册抽象类
 * {@link com.minonix.logcat.exception.NotifyCrashService} 的实现类
 * <p>
 * 3. 继承抽象类 {@link NotifyCrashService} ，在该类中复写抽象方法，实现保存Crash信息的逻辑，具体内容可参考类的解释。
 */
public class CrashLogManager {
    private static final String TAG = "CrashLogManager";

    private static final boolean DEBUG = true;

    /**
     * Extra keys shared by notifyCrash and getCrashInfo; both sides depend on the same strings.
     */
    private static final String INTENT_EXTRA_FILENAME = "intent_extra_file_path";

    private static final String INTENT_EXTRA_CRASH_TYPE = "intent_extra_crash_type";

    private static final String INTENT_EXTRA_PROCESS_NAME = "intent_extra_process_name";

    private Context mContext;
    private String mNativeCrashDir;
    private String mJavaCrashDir;
    private String mServiceName;

    private CrashLogManager() {
    }

    private String mPackageName;

    /**
     * The holder class is loaded only on the first getInstance call, giving a lazy singleton
     * without locking.
     */
    private static final class SingletonHolder {
        private static final CrashLogManager INSTANCE = new CrashLogManager();
    }

    public static final CrashLogManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getNativeCrashDir(){
        return mNativeCrashDir;
    }

    public String getJavaCrashDir(){
        return mJavaCrashDir;
    }

    /**
     * 开启Crash功能，并设定Java Crash、Native Crash 信息初始化保存的目录，具体请参考{@link CrashHandlerApplication#getJavaCrashDir(String)}、
     * {@link CrashHandlerApplication#getNativeCrashDir(String)}
     * @param c         Application Context
     * @param javaCrashDir      Java Crash信息保存的临时目录
     * @param nativeCrashDir    Native Crash信息保存的临时目录
     * @param serviceClass   通知其他进程，Crash信息生成完毕，可用于压缩的Service类型
     * @param packageName  调用该方法的进程所在包名
     */
    public void init(Context c, String javaCrashDir, String nativeCrashDir,
                     Class serviceClass, String packageName) {
        // Arguments are checked in order and each directory is created before the next check, so a
        // later failure can leave earlier directories made and fields set.
        if (TextUtils.isEmpty(javaCrashDir)){
            throw new IllegalArgumentException(
                    "javaCrashDir should not be null!");
        }
        CrashFileHelper.makeSurePathExists(javaCrashDir);
        mJavaCrashDir = javaCrashDir;

        if (TextUtils.isEmpty(nativeCrashDir)) {
            throw new IllegalArgumentException(
                    "nativeCrashDir should not be null!");
        }
        CrashFileHelper.makeSurePathExists(nativeCrashDir);
        mNativeCrashDir = nativeCrashDir;


        if (null == serviceClass) {
            throw new IllegalArgumentException(
                    "serviceAction should not be null!");
        }

        // Only the class name is kept; notifyCrash pairs it with mPackageName to build the
        // component.
        mServiceName = serviceClass.getName();

        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException(
                    "packageName should not be null!");
        }

        mPackageName = packageName;

        mContext = c.getApplicationContext();

        // CrashFileHelper.isDebug decides whether the zip is also copied; an empty string fills
        // the zip folder argument.
        CrashHandler.getInstance(mContext).init(CrashFileHelper.isDebug(mContext),
                "", mJavaCrashDir);

        NativeCrash.initNativeCrashHandler(mContext, mNativeCrashDir,
                mServiceName, mPackageName);

    }

    void notifyCrash(String filePath, String processName, int crashType) {
        Intent intent = new Intent();
        // An explicit component sends the intent only to the named service in that package.
        intent.setComponent(new ComponentName(mPackageName, mServiceName));
        intent.putExtra(INTENT_EXTRA_FILENAME, filePath);
        intent.putExtra(INTENT_EXTRA_PROCESS_NAME, processName);
        intent.putExtra(INTENT_EXTRA_CRASH_TYPE, crashType);
        mContext.startService(intent);

        Log.e(TAG, "notifyCrash filePath:" + filePath + " processName:"
                + processName + " crashType:" + crashType);
    }

    /**
     * 从Intent中获取Crash信息，包含原始崩溃文件路径、进程名、崩溃类型
     * 
     * @param intent
     * @see #INTENT_EXTRA_FILENAME
     */
    public CrashInfo getCrashInfo(Intent intent) {
        CrashInfo info = new CrashInfo();
        info.crashFilePath = intent.getStringExtra(INTENT_EXTRA_FILENAME);
        info.processName = intent.getStringExtra(INTENT_EXTRA_PROCESS_NAME);
        // A missing type extra falls back to JAVA_CRASH.
        info.crashType = intent.getIntExtra(INTENT_EXTRA_CRASH_TYPE,
                CrashInfo.CrashType.JAVA_CRASH);
        return info;
    }
}
