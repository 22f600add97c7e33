/*
 * Uploads one crash archive to a crash-collection server as a multipart HTTP POST. uploadCrash
 * rejects a missing file or a non-Wi-Fi network, then reads device, channel and URL settings from
 * Configure. It builds a JSON descriptor that travels as one part next to the file part, and sends
 * it through a client from makeHttpClient; that client routes through a WAP proxy when getApnProxy
 * finds one. In debuggable builds, getUploadUrl and getUrlFromStream let the first line of
 * crash.cfg on USB storage replace the configured URL. Each call makes and shuts down its own
 * client.
 */
package com.minonix.logcat.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.minonix.configure.Configure;
import com.minonix.utils.NetworkUtils;
import com.minonix.utils.SecurityUtil;
import com.minonix.utils.Storage;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Date;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CrashNetUtils {
    private static final String TAG = "CrashNetUtils";
    private static final boolean DEBUG = true;

    private static final String UPLOAD_URL = "http://crash.example/upload";
    private static final String UPLOAD_URL_ONLINE = "http://crash.example/upload";
    private static final String UPLOAD_URL_TEST = "http://mc.example/mainctrls/logger";
    private static final String UPLOAD_URL_DEV = "http://dev.example/mcapp/mainctrls/logger";
    private static final boolean USE_DEV = false;

    private static final int TIMEOUT = 20 * 1000;
    private static final int RESULT_SUCCESS = 0;

    /**
     * Looks for crash.cfg in the root of Storage.getUSBPath() and returns its first line, or null
     * when the directory, the file or the line is missing; getUrlFromStream closes the stream it
     * is given.
     */
    private static String getUploadUrl() {

        final File sdcard = Storage.getUSBPath();
        if (sdcard.exists()) {
            final File cfg = new File(sdcard, "crash.cfg");

            if (cfg.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(cfg);
                    return getUrlFromStream(fis);
                } catch (final FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Reads only the first line; the finally block closes both the DataInputStream and the stream
     * passed in on every path, so a caller must not reuse that stream. A read error is logged and
     * gives null, as does an empty file.
     */
    private static String getUrlFromStream(final InputStream fis) {
        DataInputStream dis = null;
        final String tag = "[uploadCrash]";

        try {
            dis = new DataInputStream(fis);
            final String s = dis.readLine();
            Log.e(TAG, tag + " read url:" + s);
            return s;
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }

                if (fis != null) {
                    fis.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * @param context
     * @param filePath
     * @return if success return true, if failed return false
     */
    public static boolean uploadCrash(final Context context, final String filePath, final int crashType,
            final String processName) {
        final String tag = "[uploadCrash]";

        Log.e(TAG, tag + " begin!");
        // DEBUG is a constant true, so calling from the UI thread always throws instead of running
        // network I/O there; callers such as NotifyCrashService's worker thread pass this check.
        if (DEBUG) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                throw new RuntimeException(tag + " is forbidden in main thread!!!");
            }
        }
        final File file = new File(filePath);
        if (!file.exists()) {
            Log.e(TAG, tag + " file:" + filePath + " not exists");
            return false;
        }
        // Only Wi-Fi counts: mobile data or no network returns false before any request, and the
        // file is left in place for the caller.
        if (NetworkUtils.getNetWorkStatus(context) != NetworkUtils.NetType.Wifi) {
            // 如果不是wifi环境直接退出
            Log.e(TAG, tag + " has no Network! or network is:" + NetworkUtils.getNetWorkStatus(context));
            return false;
        }
        // A null setting makes JSONObject.put drop that key from the JSON, but a null deviceId
        // still appears as the text "null" inside the uploaded file name.
        final String production = Configure.getConfigString(context, "device.production");

        final String deviceId = Configure.getStatusString(context, "device.serial_number");
        final String url = Configure.getConfigString(context, "crash.upload_url");
        final String cid = Configure.getConfigString(context, "channel");
        Log.e(TAG, "production:" + production + " deviceId:" + deviceId + " url:" + url + " cid:" + cid);
        // The client is created before the try so that the finally block always shuts down its
        // connection manager, whether the request succeeds, fails or throws.
        HttpClient httpClient = CrashNetUtils.makeHttpClient(context, TIMEOUT);
        HttpPost post = null;
        try {
            String uploadUrl = null;
            // Any app can write the shared storage, so its crash.cfg is read only in a debuggable
            // build.
            if (DEBUG && CrashFileHelper.isDebug(context)) {
                uploadUrl = CrashNetUtils.getUploadUrl();
            }

            // An empty sdcard value falls back to the configured crash.upload_url; if that is
            // unusable too, the request throws and the catch below returns false.
            if (TextUtils.isEmpty(uploadUrl)) {
                uploadUrl = url;
                if (DEBUG) {
                    Log.e(TAG, tag + " sdcard url is empty!");
                }
            }
            post = new HttpPost(uploadUrl);

            final BasicHttpParams postParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(postParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(postParams, TIMEOUT);
            post.setParams(postParams);

            final MultipartEntity entity = new MultipartEntity();

            // Payload shape:
            // {"action":"uplogger","data":{"app":{...},"clientId","type","version","content","start","size","fullsize","file"}};
            // start 0 with size equal to fullsize describes the whole file sent in one piece.
            final JSONObject postJson = new JSONObject();
            postJson.put("action", "uplogger");

            final JSONObject dataJson = new JSONObject();

            final JSONObject appInfo = new JSONObject();
            appInfo.put("via", production);
            appInfo.put("app", context.getPackageName());
            appInfo.put("osver", Build.VERSION.SDK_INT + "");
            appInfo.put("local", "zh_CN");
            appInfo.put("aver", "");
            appInfo.put("cver", "");
            appInfo.put("ch", cid);

            dataJson.put("app", appInfo);
            dataJson.put("clientId", deviceId);
            dataJson.put("type", "crash");
            dataJson.put("version", "v1"); // version of crash
            dataJson.put("content", "file");

            dataJson.put("start", 0);
            dataJson.put("size", file.length());
            dataJson.put("fullsize", file.length());
            String fileName = "";

            // getYear counts from 1900 and getMonth starts at 0, hence the +1900 and +1; numbers
            // are not zero-padded, so month index 2 gives "3". The MD5 of deviceId plus the
            // current millis keeps names from colliding for the same device and day.
            final Date d = new Date(System.currentTimeMillis());
            fileName = processName + "_" + (d.getYear() + 1900) + "-" + (d.getMonth() + 1) + "-" + (d.getDate())
                    + "_" + SecurityUtil.getMD5(deviceId + System.currentTimeMillis()) + "_" + deviceId;

            // Native uploads add the app's versionName (empty if unavailable) and end in
            // "_native.zip", e.g. "proc_..._id_2.1_native.zip"; every other crash type ends in
            // plain ".zip".
            if (CrashInfo.CrashType.NATIVE_CRASH == crashType) {
                final PackageManager pm = context.getPackageManager();
                final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                final String versionName = (pi == null || pi.versionName == null) ? "" : pi.versionName;
                fileName += "_" + versionName + "_native.zip";
            } else {
                fileName += ".zip";
            }

            dataJson.put("file", fileName);
            postJson.put("data", dataJson);

            Log.e(TAG, tag + " json:" + postJson.toString());
            // Two multipart parts go out: "json" holds the descriptor text and "file" the crash
            // archive itself.
            entity.addPart("json", new StringBody(postJson.toString()));
            entity.addPart("file", new FileBody(file));
            post.setEntity(entity);
            final HttpResponse httpResp = httpClient.execute(post);
            final int statusCode = httpResp.getStatusLine().getStatusCode();
            // Any status other than 200 fails without reading the response body.
            if (statusCode != 200) {
                Log.e(TAG, tag + " error! statusCode=" + statusCode);
                return false;
            }
            final String response = EntityUtils.toString(httpResp.getEntity());
            Log.e(TAG, tag + " success! statusCode=" + statusCode + " response:" + response);

            if (TextUtils.isEmpty(response)) {
                return false;
            }

            // Success needs a JSON body whose integer "result" equals RESULT_SUCCESS (0); a body
            // that is not JSON or lacks "result" throws JSONException, which the catch turns into
            // false.
            final JSONObject respData = new JSONObject(response);
            final int result = respData.getInt("result");
            if (result == RESULT_SUCCESS) {
                return true;
            }
            return false;
        } catch (final Exception ex) {
            // Aborting releases the connection of a request that may have been partly sent before
            // the exception.
            if (post != null) {
                post.abort();
            }
            Log.e(TAG, tag + " got Exception: " + CrashNetUtils.getStackTrace(ex));
            return false;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Sets both connect and socket timeouts to defaultTimeout milliseconds; when getApnProxy
     * returns a host, every request goes through it on port 80, otherwise connections are direct.
     */
    public static HttpClient makeHttpClient(final Context context, final int defaultTimeout) {
        final BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, defaultTimeout);
        HttpConnectionParams.setSoTimeout(params, defaultTimeout);
        final String apn = CrashNetUtils.getApnProxy(context);

        final boolean isApnSet = !TextUtils.isEmpty(apn);
        if (isApnSet) {
            // set apn
            final HttpHost proxy = new HttpHost(apn, 80);
            ConnRouteParams.setDefaultProxy(params, proxy);
        }
        return new DefaultHttpClient(params);
    }

    /*
     * 判断当前apn是否是wap代理apn, 判断依据:
     * 当前apn名字中包含有 cmwap/3gwap/uniwap 字样时返回代理地址10.0.0.172,
     * 包含 ctwap 字样时返回代理地址10.0.0.200,
     * 否则返回空字符串, 表示无需使用代理
     */
    public static String getApnProxy(final Context ctx) {
        // 首先取得连接管理器服务
        final ConnectivityManager connMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 取得网络信息
        final NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info == null) {
            // 没有可用的网络
            return "";
        }

        // Only mobile-type networks can produce a proxy; Wi-Fi and every other type fall through
        // to the empty string.
        final int nType = info.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            // connected to wifi
            return "";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            // connected to mobile data
            String apnName = info.getExtraInfo();
            if (apnName != null) {
                // Lower-casing makes the match case-insensitive, so an APN named "CMWAP" also
                // selects the first proxy address.
                apnName = apnName.toLowerCase();
                if ((apnName.indexOf("cmwap") != -1)
                        || (apnName.indexOf("3gwap") != -1)
                        || (apnName.indexOf("uniwap") != -1)) {
                    return "10.0.0.172";
                } else if (apnName.indexOf("ctwap") != -1) {
                    return "10.0.0.200";
                }
            }
        }
        return "";
    }

    /**
     * 判断是否有网络连接.
     * 
     * @param context
     *            上下文
     * @return 是否有网络
     */
    public static boolean hasNetwork(final Context context) {
        // Unlike uploadCrash's Wi-Fi check, any connected active network counts here, mobile data
        // included.
        if (context == null) {
            return false;
        }

        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        final NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnected();
    }

    /**
     * Renders the full trace, including any "Caused by" chains that printStackTrace writes, into a
     * String so that it can be logged in one call.
     */
    public static String getStackTrace(final Throwable t) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }

}
