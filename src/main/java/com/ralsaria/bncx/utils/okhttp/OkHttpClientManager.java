/*
 * Wraps one shared OkHttpClient behind a lazily made singleton. Form posts, multipart uploads and
 * callback downloads all build a Request and go through enqueue. enqueue fires onBefore, runs the
 * call on OkHttp's threads, turns the response into a body string or a saved file via bodyOf or
 * save, and posts the outcome through mainHandler. download uses its own Callback so it can report
 * progress through OnDownloadListener.
 */
package com.ralsaria.bncx.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client. Callbacks and listeners are always called on the main thread, since
 * callers touch views in them. A reply other than 2xx counts as a failure.
 */
public class OkHttpClientManager {
    private static OkHttpClientManager instance;

    /**
     * One client for every call, so its connection pool and threads are shared.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpClientManager() {
    }

    /**
     * synchronized so two threads cannot each make an instance.
     */
    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    /**
     * POSTs params as a form; entries whose value is null are left out. With a callback the call
     * is asynchronous and returns null. Without one it blocks, returns the body and throws a
     * RuntimeException (caused by the IOException) on failure.
     */
    public String postAsynBackString(String url, Map<String, String> params, MyDataCallBack<String> callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // The blocking path must run off the main thread, since Android throws on network use
        // there.
        if (callback == null) {
            try {
                Response response = client.newCall(request).execute();
                try {
                    return bodyOf(response);
                } finally {
                    // Closing returns the connection to the pool, even when bodyOf throws.
                    response.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        // Asynchronous path: returns null at once and the body comes to requestSuccess.
        enqueue(request, null, callback);
        return null;
    }

    /**
     * POSTs a multipart form: params (null values left out) and files[i] under the part name
     * fileKeys[i].
     */
    public void upLoadMultiFile(String url, File[] files, String[] fileKeys, Map<String, String> params,
                                MyDataCallBack<String> callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        // files and fileKeys are parallel arrays; fileKeys needs at least files.length entries.
        for (int i = 0; i < files.length; i++) {
            // Guessed from the name, e.g. photo.jpg gives image/jpeg; unknown names are sent as
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(files[i].getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            body.addFormDataPart(fileKeys[i], files[i].getName(), RequestBody.create(mediaType, files[i]));
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), null, callback);
    }

    /**
     * GETs url into the file destPath (its folder is created when missing); requestSuccess gets
     * destPath.
     */
    public void downLoadFileAsyn(String url, final String destPath, final MyDataCallBack<String> callback) {
        // A non-null destPath makes enqueue save the body instead of reading it as text.
        enqueue(new Request.Builder().url(url).build(), destPath, callback);
    }

    /**
     * GETs url into the file destPath (its folder is created when missing), reporting the
     * percentage while it downloads when the size is known.
     */
    public void download(String url, final String destPath, final OnDownloadListener listener) {
        // Has no onBefore step; failures and success reach the listener on the main thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final File file = save(response, destPath, listener);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    // A bad status or a write error takes the same route as a network failure.
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    public interface OnDownloadListener {
        /**
         * onDownloading gets a whole percentage from 0 to 100; onDownloadFailed gets the
         * IOException from the network, a bad status or saving.
         */
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    /** Calls back with the body, or with destPath once the body is saved there when one is given. */
    private void enqueue(final Request request, final String destPath, final MyDataCallBack<String> callback) {
        // Runs at once when called on the main thread, so onBefore comes before the result, which
        // is always posted.
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request);
            }
        });
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (destPath == null) {
                        postSuccess(bodyOf(response), callback);
                    } else {
                        // No listener here, so no progress is reported.
                        save(response, destPath, null);
                        postSuccess(destPath, callback);
                    }
                } catch (IOException e) {
                    postFailure(request, e, callback);
                } finally {
                    // Closed in every case, whether the body was read, saved or failed.
                    response.close();
                }
            }
        });
    }

    private static String bodyOf(Response response) throws IOException {
        // For example a 404 becomes an IOException reading HTTP 404 with the status message, which
        // callers receive as a failure.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        // Reads the whole body into memory as text.
        return response.body().string();
    }

    private File save(Response response, String destPath, final OnDownloadListener listener) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        File file = new File(destPath);
        // A bare file name has no parent, so no folder is made.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        ResponseBody body = response.body();
        // -1 when the server sends no length, which turns progress reporting off through total >
        // 0.
        long total = body.contentLength();
        InputStream in = body.byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            // Starts at -1 so the first percentage, even 0, is posted.
            int reported = -1;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                if (listener != null && total > 0) {
                    // Computed in long so large files do not overflow: 4096 of 8192 bytes gives
                    // 50.
                    final int progress = (int) (done * 100 / total);
                    // Posts only when the whole percentage changes, so at most 101 updates per
                    // download.
                    if (progress != reported) {
                        reported = progress;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloading(progress);
                            }
                        });
                    }
                }
            }
            out.flush();
        } finally {
            // Runs even when a read or write fails.
            out.close();
            in.close();
        }
        return file;
    }

    /**
     * requestSuccess and onAfter run in one posted task, so no other main-thread task runs between
     * them.
     */
    private void postSuccess(final String result, final MyDataCallBack<String> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.requestSuccess(result);
                callback.onAfter();
            }
        });
    }

    /**
     * Same ordering as postSuccess: requestFailure, then onAfter.
     */
    private void postFailure(final Request request, final IOException e, final MyDataCallBack<String> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.requestFailure(request, e);
                callback.onAfter();
            }
        });
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
