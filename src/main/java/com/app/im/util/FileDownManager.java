/*
 * Process-wide downloader. downFile checks its arguments, sends an asynchronous GET through the
 * shared OkHttp client from HttpUtil, and streams the body to disk on OkHttp's worker thread.
 * Progress, success and failure are all posted through one main-looper Handler, so the listener
 * runs on the UI thread and may be null. Several downloads can run at the same time, because each
 * one's state lives in local variables of its own callback.
 */
package com.app.im.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tg.component.utils.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file to a local path in the background; the listener is called on the main thread.
 */
public class FileDownManager {

    public interface FileDownListener {
        void onSuccess(String path);

        void onFail(String errorInfo);

        void onProgress(int progress);
    }

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile FileDownManager instance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private FileDownManager() {
    }

    public static FileDownManager getInstance() {
        if (instance == null) {
            synchronized (FileDownManager.class) {
                if (instance == null) {
                    instance = new FileDownManager();
                }
            }
        }
        return instance;
    }

    /**
     * Writes to path + ".tmp" first and renames on completion, so a broken download never leaves a
     * file at path.
     */
    public void downFile(String url, String path, FileDownListener listener) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            fail(listener, "url or path is empty");
            return;
        }
        Request request;
        try {
            // Builder.url throws IllegalArgumentException for a string that is not an http or
            // https URL; the error is reported to the listener instead of escaping to the caller.
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            fail(listener, e.getMessage());
            return;
        }
        HttpUtil.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every exit path, which releases the
                // connection.
                try (ResponseBody body = response.body()) {
                    // A non-2xx status is reported with its code, for example "HTTP 404".
                    if (!response.isSuccessful() || body == null) {
                        fail(listener, "HTTP " + response.code());
                        return;
                    }
                    File file = new File(path);
                    File parent = file.getParentFile();
                    // Creates missing parent directories; if that fails, opening the temp file
                    // throws and the download is reported as failed.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    File tmp = new File(path + ".tmp");
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // posted.
                    long total = body.contentLength();
                    long done = 0;
                    int lastProgress = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(tmp)) {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            if (total > 0) {
                                // The product is computed in long, so large files do not overflow;
                                // for example, 4096 of 16384 bytes gives 25.
                                int progress = (int) (done * 100 / total);
                                // Posts only when the whole percentage changes, so there are at
                                // most about 101 posts instead of one for every 8 KB chunk.
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    post(() -> {
                                        if (listener != null) listener.onProgress(progress);
                                    });
                                }
                            }
                        }
                    }
                    // Removes an existing file first, because renameTo can fail when the
                    // destination already exists.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!tmp.renameTo(file)) {
                        fail(listener, "cannot write " + path);
                        return;
                    }
                    post(() -> {
                        if (listener != null) listener.onSuccess(file.getAbsolutePath());
                    });
                } catch (IOException e) {
                    // Drops the partial temp file after a read or write error.
                    new File(path + ".tmp").delete();
                    fail(listener, e.getMessage());
                }
            }
        });
    }

    /**
     * Every failure path funnels through here, so onFail also runs on the main thread.
     */
    private void fail(FileDownListener listener, String message) {
        post(() -> {
            if (listener != null) listener.onFail(message);
        });
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
