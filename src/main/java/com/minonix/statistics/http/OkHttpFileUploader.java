/*
 * Uploads a file to a URL as a series of multipart POST requests, one per chunk produced by
 * FileSegmentation, and reports one overall result to an OkHttpCallback. upload checks the URL,
 * splits the file, then enqueues every chunk at once; each request carries a "json" form part
 * describing the chunk and a "file" part with its bytes. A shared UploadCallbackImpl counts chunk
 * replies across OkHttp's background threads, reporting success after every chunk succeeds and
 * failure at the first error. A static upload variant sends caller-built parts as a single
 * request.
 */
package com.minonix.statistics.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.minonix.statistics.ConfigureReader;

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
    public static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
    public static final MediaType MEDIA_TYPE_MP4 = MediaType.parse("video/mp4");


    private String url;
    private File file;
    private MediaType mediaType;
    private Context context;
    private String type;
    private String action;

    public OkHttpFileUploader(Context context, String url, File file, MediaType mediaType, String type, String action) {
        // Uses a default client timeout of 60, which is passed on to the superclass.
        this(context, url, file, 60, mediaType, type, action);
    }

    public OkHttpFileUploader(Context context, String url, File file, int timeout, MediaType mediaType, String type, String action) {
        super(timeout);
        this.url = url;
        this.file = file;
        this.context = context;
        this.type = type;
        this.mediaType = mediaType;
        this.action = action;
    }

    public void upload(final OkHttpCallback callback) {
        Timber.d("Uploader start upload");
        if (TextUtils.isEmpty(url)) {
            // 1703 and 1704 are local codes for a bad URL and a failed split; network failures use
            // 1702 and HTTP failures use the response status.
            callback.onError(1703, "Illegal url");
            return;
        }
        List<File> list = null;
        try {
            list = FileSegmentation.getInstance().listFile(file);
        } catch (Exception e) {
            Timber.wtf(e);
            Timber.e("file chunk failed, return");
            callback.onError(1704, "File chunk failed, " + e.getMessage());
            return;
        }
        int size = list.size();
        Timber.d("The size of chunk is %d", size);
        UploadCallbackImpl iCallback = new UploadCallbackImpl(callback, size);
        String json = null;
        File tmpFile;
        // Computed once, so every chunk's json names the same upload; the millisecond prefix makes
        // uploads of the same file at different times carry different names.
        String fileName = System.currentTimeMillis() + "_" + file.getName();
        // Chunks are enqueued without waiting for earlier ones, so replies may arrive in any
        // order; each chunk's json carries its own start offset and size.
        for (int index = 0; index < size; index++) {
            tmpFile = list.get(index);
            json = buildJson(index, tmpFile.length(), file.length(), fileName);
            upload(url, index, json, tmpFile, iCallback);
        }
    }

    /**
     * sum is the expected chunk count and size counts the successes so far. Both methods are
     * synchronized because OkHttp runs enqueued callbacks on its own threads, possibly at the same
     * time.
     */
    public class UploadCallbackImpl implements IUploadCallback {

        private OkHttpCallback callback;
        private int sum;
        private int size = 0;

        public UploadCallbackImpl(OkHttpCallback callback, int size) {
            this.callback = callback;
            this.sum = size;
        }

        @Override
        public synchronized void onSuccess(int index, String result) {
            size++;
            Timber.e("%s upload success, index is %d, result is %s",
                    file.getName(), index, result);
            // Only the reply that completes the count is forwarded, so the caller gets the
            // last-arriving chunk's response body; with 3 chunks, the third success calls
            // onSuccess.
            if (size == sum) {
                //upload success
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }

        @Override
        public synchronized void onError(int index, int error, String message) {
            //return directly
            Timber.e("%s upload failed, index is %d", file.getName(), index);
            if (callback != null) {
                callback.onError(error, message);
                // Clearing the callback makes the first error the only one reported, and it also
                // stops any later completion from reporting success.
                callback = null;
            }
        }
    }

    /**
     * Sends the caller's parts as one form request with timeout 60, independent of any instance's
     * file or chunking.
     */
    public static void upload(String url, List<MultipartBody.Part> multipartParts, final OkHttpCallback callback) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (MultipartBody.Part part : multipartParts) {
            multipartBuilder.addPart(part);
        }
        RequestBody requestBody = multipartBuilder.build();

        Request request = new Request.Builder().url(url).post(requestBody).build();
        Call call = getClientInstance(60).newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(1702, "Call exec error");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // Only status 200 counts as success; any other status, including other 2xx codes,
                // goes to onError with that status as the error code.
                if (200 == response.code()) {
                    callback.onSuccess(response.body().string());
                } else {
                    callback.onError(response.code(), "OkHttp network error:" + response.message());
                    response.close();
                }
            }
        });
    }

    /**
     * 分割单次上传的文件的发送逻辑
     */
    private void upload(String url, final int index, String json, File file, final IUploadCallback callback) {
        Timber.d("this index is %d, json is %s", index, json);
        final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The file part takes the chunk file's own name and the uploader's mediaType.
        MultipartBody requestBody = multipartBuilder.addFormDataPart("json", json)
                .addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file)).build();

        Request request = new Request.Builder().url(url).post(requestBody).build();
        // Per-chunk requests use the instance timeout, not the static method's fixed 60.
        Call call = getClientInstance(timeout).newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(index, 1702, "Call exec error");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (200 == response.code()) {
                    callback.onSuccess(index, response.body().string());
                } else {
                    callback.onError(index, response.code(), "OkHttp network error:" + response.message());
                    response.close();
                }
            }
        });
    }

    private interface IUploadCallback {
        /**
         * 完成所有的上传之后，才能进行onSuccess
         */
        void onSuccess(int index, String result);

        /**
         * 只要有任何一个上传失败，即可返回失败
         */
        void onError(int index, int error, String message);
    }

    /**
     * build upload json for upload
     */
    private String buildJson(int index, long tmpLen, long len, String fileName) {
        // A JSONException here is only logged, so the returned string may lack "action" or "data".
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("data", buildData(index, tmpLen, len, fileName));
        } catch (JSONException e) {
            Timber.wtf(e);
        }
        return json.toString();
    }

    /**
     * 构建单个分片的描述数据
     */
    private JSONObject buildData(int index, long tmpLen, long len, String fileName) {
        JSONObject data = new JSONObject();
        try {
            data.put("app", buildApp());
            // clientId and mainctl both get the serial number from ConfigureReader.
            data.put("clientId", ConfigureReader.getSerialNumber(context));
            data.put("mainctl", ConfigureReader.getSerialNumber(context));
            data.put("type", type);
            data.put("mins", "0");
            data.put("version", "v1");
            data.put("content", "file");
            // Start is derived from the index, so it matches the byte position only when every
            // earlier chunk held BUFF_SIZE bytes: index 2 gives 2 × 524288 = 1048576.
            int offset = index * FileSegmentation.BUFF_SIZE;
            data.put("start", offset);
            data.put("size", tmpLen);
            data.put("fullsize", len);
            data.put("file", fileName);
        } catch (JSONException e) {
            Timber.wtf(e);
        }
        return data;
    }

    /**
     * 构建应用及设备信息
     */
    private JSONObject buildApp() {
        String pkName = context.getPackageName();
        PackageInfo pkInfo = null;
        JSONObject app = new JSONObject();
        try {
            // A failed package lookup skips all the puts below and leaves app empty; a JSON
            // failure keeps only the fields put before it.
            pkInfo = context.getPackageManager().getPackageInfo(pkName, 0);
            app.put("via", ConfigureReader.getProductionName(context));
            app.put("app", context.getPackageName());
            app.put("osver", Build.DISPLAY);
            app.put("aver", pkInfo.versionName);
            app.put("cver", pkInfo.versionCode);
            app.put("local", "zh_CN");
            app.put("ch", String.valueOf(ConfigureReader.getChannelId(context)));
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            Timber.wtf(e);
        }
        return app;
    }
}
