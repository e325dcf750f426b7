/*
 * Gives a single shared entry point for uploading a local file through HttpUtil. It reports the
 * server's result to a listener supplied by the caller.
 */
package com.app.im.util;

import com.app.im.bean.UploadParamsBean;
import com.tg.component.utils.HttpUtil;

/**
 * Description : 文件上传管理类.
 */
public class FileUploadManager {
    private static FileUploadManager manager;

    private FileUploadListener uploadListener;//上传回调

    //类型
    public enum FileMediaType {
        IMAGE, VIDEO, VOICE, FILE
    }

    /**
     * 上传回调
     */
    public interface FileUploadListener {
        void onProgress(int count);

        void onSuccess(String fileId);

        void onFail(String msg);
    }

    private static final String TAG = "==FileUploadManager==";
    private UploadParamsBean params;

    private FileUploadManager() {

    }

    /**
     * Creates the shared instance lazily and checks again inside the class lock, so concurrent
     * first calls still end up with one object.
     */
    public static FileUploadManager getInstance() {
        if (manager == null) {
            synchronized (FileUploadManager.class) {
                if (manager == null) {
                    manager = new FileUploadManager();
                }
            }
        }
        return manager;
    }

    public void setParams(UploadParamsBean params) {
        this.params = params;
    }

    /**
     * HttpUtil receives file_type and filePath. On success the listener gets only the file id and
     * the URL is dropped. On failure it gets one combined "code:...,message:..." string, and a
     * null listener makes both outcomes silent.
     */
    public void uploadFile(final int file_type, String filePath, FileMediaType type, final FileUploadListener listener) {
        HttpUtil.uploadFile(file_type, filePath, new HttpUtil.UploadFileResponses() {
            @Override
            public void onResponse(String fileId, String fileUrl) {
                if (listener != null) {
                    listener.onSuccess(fileId);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (listener != null) listener.onFail("code:" + code + ",message:" + msg);
            }
        });
    }


    public FileUploadListener getUploadListener() {
        return uploadListener;
    }
}
