/*
 * Uploads a file to a URL as a series of multipart POST requests, one per chunk produced by
 * FileSegmentation. The instance upload splits the file, then enqueues every chunk at once. Each
 * chunk carries a JSON form field, built by buildJson, buildData and buildApp, giving its offset,
 * size, total size and device and app details. All chunk requests share one UploadCallbackImpl,
 * which reduces their separate results to a single success or a first error on the caller's
 * OkHttpCallback. A static upload sends an arbitrary list of parts as one request.
 */
package com.minonix.statistics.tmp.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.minonix.statistics.tmp.util.PuddingPlusUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class OkHttpFileUploader extends OkHttp {

    public static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain; charset=utf-8");
    public static final MediaType MEDIA_TYPE_JPEG  = MediaType.parse("image/jpeg");
    public static final MediaType MEDIA_TYPE_MP4 = MediaType.parse("video/mp4");

    private String url;
    private File file;
    private Context context;
    private String action;
    private String type;

    private MediaType mediaType;

    /**
     * Delegates with a default timeout value of 60.
     */
    public OkHttpFileUploader(Context context, String url, File file, MediaType mediaType,String type,String action) {
        this(context, url, file, 60, mediaType,type,action);
    }

    public OkHttpFileUploader(Context context, String url, File file, int timeout, MediaType mediaType,String type,String action) {
        super(timeout);
        this.url = url;
        this.file = file;
        this.context = context;
        this.type = type;
        this.mediaType = mediaType;
        this.action = action;
    }

    /**
     * Reports 1703 for an empty URL and 1704 when chunking throws, both before any request is
     * sent; otherwise the outcome arrives asynchronously through callback.
     */
    public void upload(final OkHttpCallback callback) {
        Timber.d("Uploader start upload");
        if(TextUtils.isEmpty(url)){
            callback.onError(1703, "Illegal url");
            return;
        }

        List<File> fileList = null;
        try {
            fileList = FileSegmentation.getInstance().listFile(file);
        } catch (Exception e) {
            Timber.wtf(e);
            Timber.e("file chunk failed, return");
            callback.onError(1704, "File chunk failed, "+e.getMessage());
            return;
        }

        int size = fileList.size();
        Timber.d("The size of chunk is %d", size);
        // One shared counter object serves all chunks; sum equals the chunk count, so success
        // fires only after every chunk has answered 200.
        IUploadCallback uploadCallback = new UploadCallbackImpl(callback, size);
        String json = null;
        File tmpfile = null;
        // Computed once, so every chunk request carries the same remote file name, prefixed with
        // the current time in milliseconds.
        String fileName = System.currentTimeMillis()+"_"+file.getName();
        // Requests are enqueued without waiting, so chunks may complete in any order; the start
        // offset in each JSON tells where a chunk belongs.
        for (int i = 0; i < size; i++) {
            tmpfile =  fileList.get(i);
            json = buildJson(i, tmpfile.length(), file.length(), fileName);
            upload(url, i, json, tmpfile, uploadCallback);
        }

    }

    /**
     * 上传文件
     * @param url 地址
     * @param list Part列表
     * @param callback 回调接口
     */
    public static void upload(String url, List<MultipartBody.Part> list, final OkHttpCallback callback){

        // Sends all given parts in a single form-type multipart body with a fixed timeout of 60.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for(MultipartBody.Part part:list){
            builder.addPart(part);
        }

        RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(url).post(requestBody).build();

        Call call = getClientInstance(60).newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // 请求失败，构建返回数据
                callback.onError(1702, "Call exec error");
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Only status 200 counts as success; any other status, including other 2xx codes,
                // is reported as an error carrying that status code.
                if(200 == response.code()) {
                    callback.onSuccess(response.body().string());
                }else {
                    callback.onError(response.code(), "OkHttp network error:"+response.message());
                    response.close();
                }

            }
        });
    }

    /**
     * Sends one chunk with two form fields: the JSON metadata and the chunk file itself, typed
     * with mediaType. It reports back with the chunk index so the shared callback can log which
     * chunk finished.
     */
    private void upload(String url, final int index, String json, File tmpfile, final IUploadCallback callback) {
        Timber.d("this index is %d, json is %s", index, json);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("json", json)
                .addFormDataPart("file", tmpfile.getName(),RequestBody.create(mediaType, tmpfile))
                .build();

        Request request = new Request.Builder().url(url).post(requestBody).build();

        Call call = getClientInstance(timeout).newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(index, 1702, "Call exec error");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body as a string consumes the response, which is why only the error
                // branch closes it explicitly.
                if(200 == response.code()) {
                    callback.onSuccess(index, response.body().string());
                }else {
                    callback.onError(index, response.code(), "OkHttp network error:"+response.message());
                    response.close();
                }
            }
        });
    }

    /**
     * Produces {"action": action, "data": {...}}. A JSONException is only logged, so the returned
     * text may lack fields.
     */
    private String buildJson(int index, long size, long fullsize, String fileName) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("data", buildData(index, size, fullsize, fileName));
        } catch (JSONException e) {
            Timber.wtf(e);
        }
        return json.toString();
    }

    private JSONObject buildData(int index, long size, long fullsize, String fileName) {
        JSONObject data = new JSONObject();
        try {
            data.put("app", buildApp());
            data.put("clientId", PuddingPlusUtil.getSN());
            data.put("mainctl", PuddingPlusUtil.getSN());
            data.put("type", type);
            data.put("mins", "0");
            data.put("version", "v1");
            data.put("content", "file");
            // The offset follows from fixed-size chunks: index 2 with BUFF_SIZE 524,288 gives
            // start 1,048,576.
            int startLen = index * FileSegmentation.BUFF_SIZE;
            data.put("start", startLen);
            data.put("size", size);
            data.put("fullsize", fullsize);
            data.put("file", fileName);
        } catch (JSONException e) {
            Timber.wtf(e);
        }
        return data;
    }

    /**
     * Describes the app and device. The package lookup runs before any field is added, so if it
     * fails the returned object is empty. The locale is always sent as zh_CN.
     */
    private JSONObject buildApp() {
        String packageName = context.getPackageName();
        JSONObject app = new JSONObject();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            app.put("via", PuddingPlusUtil.getProductionName(context));
            app.put("app", context.getPackageName());
            app.put("osver",android.os.Build.DISPLAY);
            app.put("aver", info.versionName);
            app.put("cver", info.versionCode);
            app.put("local",  "zh_CN");
            app.put("ch", String.valueOf(PuddingPlusUtil.getChannel(context)));
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            Timber.wtf(e);
        }
        return app;
    }

    /**
     * Chunk-level callback keyed by chunk index, used only inside this uploader.
     */
    private interface IUploadCallback {
        void onError(int index, int statusCode, String errorMsg);
        void onSuccess(int index, String msg);
    }

    /**
     * The methods are synchronized because OkHttp delivers responses on its own threads, so
     * several chunks may report at the same time.
     */
    public class UploadCallbackImpl implements IUploadCallback {

        private int sum;
        private int size = 0;
        private OkHttpCallback callback;
        public UploadCallbackImpl(OkHttpCallback callback, int sum) {
            this.callback = callback;
            this.sum = sum;
        }

        @Override
        public synchronized void onError(int index, int statusCode, String errorMsg) {
            Timber.e("%s upload failed, index is %d", file.getName(), index);
            if(null != callback) {
                callback.onError(statusCode, errorMsg);
                callback = null;
            }
        }

        @Override
        public synchronized void onSuccess(int index, String msg) {
            // size counts successful chunks: with 3 chunks, the third 200 response calls onSuccess
            // with that last response's text.
            size++;
            Timber.e("%s upload success, index is %d, result is %s", file.getName(), index, msg);
            if(size == sum) {
                if(null != callback) {
                    callback.onSuccess(msg);
                }
            }
        }

    }
}
