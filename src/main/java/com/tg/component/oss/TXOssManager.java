/*
 * Uploads and downloads files in a Tencent COS bucket using temporary credentials fetched from the
 * app's backend. initOss stores the application context and, when no usable token is held, starts
 * getSessionToken. That request's callback stores the token and calls initOss again, which then
 * builds the CosXmlService from the token's region and a TXSessionCredentialProvider. uploadFile,
 * downFile and createBucket all use that shared service and token, so initOss must have finished
 * first; otherwise upload and download restart initialization and report onFail("00"). Results go
 * back through the OSSResultListener passed to each call.
 */
package com.tg.component.oss;

import android.content.Context;
import android.os.Handler;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.bucket.PutBucketRequest;
import com.tencent.cos.xml.model.bucket.PutBucketResult;
import com.tencent.cos.xml.model.tag.InitiateMultipartUpload;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.InitMultipleUploadListener;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tg.baselib.BaseLibConfig;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TXOssManager {

    private final static String TAG = "TXOssManager";

    /**
     * Single shared instance, created lazily in getInstance.
     */
    private static TXOssManager ossManager;

    /**
     * Checks once outside the lock so calls after creation skip synchronization, and again inside
     * so two racing threads still create only one instance.
     */
    public static TXOssManager getInstance() {
        if (ossManager == null) {
            synchronized (TXOssManager.class) {
                if (ossManager == null)
                    ossManager = new TXOssManager();
            }
        }
        return ossManager;
    }

    private TXOssManager() {
    }

    /**
     * Current temporary credential set. It is null until getSessionToken's response arrives and is
     * reset to null when isExpired triggers a refetch. Its bucket name is used by every upload,
     * download and bucket request.
     */
    private TXOssTokenBean mTXOssTokenBean;
    /**
     * Built only in initOss from mTXOssTokenBean, and cleared together with the token whenever a
     * new fetch starts.
     */
    private CosXmlService cosXmlService;

    /**
     * Application context saved by initOss. getSessionToken's callback needs it to finish
     * initialization, and uploadFile passes it back to initOss.
     */
    private Context mContext;
    private final static String COS_DIR = "filesystem/"; //oss目录文件夹名
    private OSSResultListener mOssResultListener;

    /**
     * Gives the per-day folder in upload keys as eight digits in yyyyMMdd order.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    /**
     * OSS结果回调
     */
    public interface OSSResultListener {
        /**
         * Receives the object key after an upload, or the result's access URL after a download.
         */
        void onSuccess(String url);

        /**
         * Gets "00" when the service is not ready; otherwise a message built from the client error
         * code or the service HTTP message.
         */
        void onFail(String msg);

        /**
         * Percentage from 0 to 100, computed from bytes done over total bytes.
         */
        void onProgress(long progress);
    }

    /**
     * 获取资源鉴权
     */
    private void getSessionToken() {
        // Posts an empty parameter map; the response is parsed into TXOssTokenBean.
        HttpUtil.post("filesystem", "getTmpSecret", new HashMap(), TXOssTokenBean.class, new HttpUtil.Responses<TXOssTokenBean>() {
            @Override
            public void onResponse(String resultData, TXOssTokenBean object) {
                mTXOssTokenBean = object;
                // Finishes deferred initialization only when initOss has already stored a context
                // and no service exists yet, so a token arriving while a service is already built
                // just replaces the token.
                if (mContext != null && cosXmlService == null && mTXOssTokenBean != null)
                    initOss(mContext);
            }

            @Override
            public void onFail(int responseCode, String errorMessage) {

            }

        });
    }

    /**
     * 判断是否初始化
     */
    public boolean isInit() {
        // Both the token and the service must be present; expiry is not checked here, unlike in
        // uploadFile.
        return mTXOssTokenBean != null && cosXmlService != null;
    }

    /**
     * 判断是否快要过期
     */
    private boolean isExpired() {
        if (mTXOssTokenBean != null) {
            // expired_time is in epoch seconds, so the milliseconds are divided by 1000 before 180
            // is subtracted. Example: expired_time 5000 and now 4900 s gives 5000 <= 4720, which
            // is false, so the token is not expired. A missing token counts as expired.
            return mTXOssTokenBean.getExpired_time() <= ((System.currentTimeMillis() / 1000L) - 180);
        }
        return true;
    }

    public void initOss(Context context) {
        // A null context falls back to BaseLibConfig's context; if that is also null, nothing is
        // stored or fetched.
        if (context == null) {
            context = BaseLibConfig.getContext();
            if (context == null) {
                LogUtils.e(TAG, "====context为空");
                return;
            }
        }
        // Only the application context is kept, so an Activity passed in is not held by this
        // singleton.
        this.mContext = context.getApplicationContext();
        // No token yet: start the fetch and return. The fetch callback calls initOss again to
        // finish.
        if (mTXOssTokenBean == null) {
            LogUtils.e(TAG, "====请先获取OSS-token");
            cosXmlService = null;
            getSessionToken();
            return;
        }
        // Drops the stale token and service, so isInit and uploadFile treat the manager as
        // uninitialized until the new token arrives.
        if (isExpired()) {
            mTXOssTokenBean = null;
            cosXmlService = null;
            LogUtils.e(TAG, "====快过期了再次请求新token");
            getSessionToken();
            return;
        }
        // The region comes from the token, so each completed initOss builds a new service for the
        // current token.
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(mTXOssTokenBean.getRegion_name())
                .isHttps(true) // 使用 HTTPS 请求
                .builder();

        // The provider carries the token's secrets and time window; the int times widen to long.
        TXSessionCredentialProvider myCredentialProvider =
                new TXSessionCredentialProvider(mTXOssTokenBean.getTmp_secret_id(), mTXOssTokenBean.getTmp_secret_key(), mTXOssTokenBean.getSession_token(), mTXOssTokenBean.getStart_time(), mTXOssTokenBean.getExpired_time());
        cosXmlService = new CosXmlService(mContext, serviceConfig, myCredentialProvider);

        LogUtils.i(TAG, "====initOSS 成功");
    }


    /**
     * 上传文件
     */
    public void uploadFile(int type, File file, final OSSResultListener resultListener) {
        // A missing file fails synchronously, with no initialization attempt.
        if (file == null || !file.exists()) {
            LogUtils.e(TAG, "====文件为空或不存在");
            if (resultListener != null)
                resultListener.onFail("文件为空或不存在");
            return;
        }
        // Not ready: starts initialization and fails with "00" two seconds later. The new Handler
        // binds to the calling thread's Looper, so this path needs a thread that has one.
        if (cosXmlService == null || mTXOssTokenBean == null || isExpired()) {
            LogUtils.e(TAG, "====请先初始化OSS");
            initOss(mContext);
            if (resultListener != null)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onFail("00");
                    }
                }, 2000);
            return;
        }
        TransferConfig transferConfig = new TransferConfig.Builder()
                .setDivisionForUpload(2 * 1024 * 1024)  // 设置大于等于 2M 的文件进行分块上传
                .setSliceSizeForUpload(1024 * 1024)      // 设置默认分块上传的块大小为1M
                .setForceSimpleUpload(true)
                .build();

        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);
        // 上传对象
        COSXMLUploadTask cosxmlUploadTask;

        //将时间戳变成时间格式用来当文件夹名字
        String cosPath = COS_DIR;
        String srcPath;
        // type picks the folder. Types 2 and 3 share chat_image, and any value outside 0 to 7 adds
        // no folder, putting the file directly under filesystem/<yyyyMMdd>/.
        switch (type) {
            case 0://上传说说图片
                cosPath += "moment_content/";
                break;
            case 1://背景图头像
                cosPath += "moment_bg/";
                break;
            case 2://聊天图片
                cosPath += "chat_image/";
                break;
            case 3://聊天视频
                cosPath += "chat_image/";//聊天的图片和视频 用同一个文件夹
                break;
            case 4://聊天语音
                cosPath += "chat_voice/";
                break;
            case 5://单个群聊头像
                cosPath += "group_avatar/";
                break;
            case 6://用户头像
                cosPath += "user_avatar/";
                break;
            case 7://举报
                cosPath += "report/";
                break;
        }

        // 对象键（Key）是对象在存储桶中的唯一标识。
        cosPath += dateFormat.format(new Date(System.currentTimeMillis())) + "/" + System.currentTimeMillis() + file.getName();
        // 本地文件的绝对路径
        srcPath = file.getAbsolutePath();
        String uploadId = null; //若存在初始化分块上传的 UploadId，则赋值对应的 uploadId 值用于续传，否则，赋值 null
        cosxmlUploadTask = transferManager.upload(mTXOssTokenBean.getBucket_name(), cosPath, srcPath, uploadId);

        cosxmlUploadTask.setInitMultipleUploadListener(new InitMultipleUploadListener() {
            @Override
            public void onSuccess(InitiateMultipartUpload initiateMultipartUpload) {
                // 已成功请求到 uploadId
                String uploadId = initiateMultipartUpload.uploadId;
            }
        });
        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                LogUtils.i(TAG, "====onProgress " + complete + "  " + target);
                if (resultListener != null) {
                    // Float division avoids integer truncation to 0 before scaling: 512 of 2048
                    // bytes gives 0.25 * 100 = 25.
                    long progress = (long) ((float) complete / target * 100);
                    resultListener.onProgress(progress);
                }
            }
        });
        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // The casts rely on the request and result being the upload task's own types, as
                // created by TransferManager.upload.
                COSXMLUploadTask.COSXMLUploadTaskRequest putObjectRequest = (COSXMLUploadTask.COSXMLUploadTaskRequest) request;
                COSXMLUploadTask.COSXMLUploadTaskResult putObjectResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                LogUtils.i(TAG, "====onSuccess " + putObjectResult.accessUrl);
                if (resultListener != null) {
                    // Callers get the object key built above, not the access URL, which is only
                    // logged.
                    resultListener.onSuccess(putObjectRequest.getCosPath());
                }
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                // A client exception takes priority; if both exceptions are null, no callback
                // fires.
                if (exception != null) {
                    exception.printStackTrace();
                    if (resultListener != null)
                        resultListener.onFail("OSS客户端异常：" + exception.errorCode);
                    LogUtils.e(TAG, "====OSS客户端异常onFail " + exception.errorCode);
                } else if (serviceException != null) {
                    // 服务异常
                    serviceException.printStackTrace();
                    if (resultListener != null)
                        resultListener.onFail("OSS服务端异常：" + serviceException.getHttpMessage());
                    LogUtils.e(TAG, "====OSS服务端异常onFail " + serviceException.getHttpMessage());
                }
            }
        });
    }

    // 下载文件
    public void downFile(Context context, String url, final OSSResultListener resultListener) {
        // Unlike uploadFile, this skips the expiry check and fails with "00" at once rather than
        // after a delay.
        if (cosXmlService == null || mTXOssTokenBean == null) {
            LogUtils.e(TAG, "====请先初始化OSS");
            initOss(context);
            if (resultListener != null)
                resultListener.onFail("00");
            return;
        }
        //下载配置
        TransferConfig transferConfig = new TransferConfig.Builder()
                .build();
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);
        // url is used directly as the object key in the token's bucket, the same form uploadFile
        // passes to onSuccess.
        final String cosPath = url;
        // Files are saved to the context's external cache directory, so context must be non-null
        // here even though initOss accepts null.
        String savePath = context.getExternalCacheDir().toString();
        String saveFileName = null;
        Context appContext = context.getApplicationContext();
        COSXMLDownloadTask cosxmlDownloadTask = transferManager.download(appContext, mTXOssTokenBean.getBucket_name(), cosPath, savePath, saveFileName);
        cosxmlDownloadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                if (resultListener != null) {
                    long progress = (long) ((float) complete / target * 100);
                    resultListener.onProgress(progress);
                }
            }
        });
        cosxmlDownloadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                COSXMLDownloadTask.COSXMLDownloadTaskResult getObjectResult = (COSXMLDownloadTask.COSXMLDownloadTaskResult) result;
                if (resultListener != null) {
                    // Reports the result's accessUrl, whereas upload reports the key.
                    resultListener.onSuccess(getObjectResult.accessUrl);
                }
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                if (clientException != null) {
                    clientException.printStackTrace();
                } else {
                    serviceException.printStackTrace();
                }
                if (resultListener != null) {
                    resultListener.onFail("下载文件失败: " + clientException + "  ");
                }
            }
        });
    }

    /**
     * Creates the token's bucket with multi-AZ off. It dereferences the token and service, so
     * initOss must have completed, and it reports results only to the log.
     */
    public void createBucket() {
        PutBucketRequest createBucketRequest = new PutBucketRequest(mTXOssTokenBean.getBucket_name());
        createBucketRequest.enableMAZ(false);// 是否开启多 AZ 容灾存储桶；true：开启多 AZ 容灾，false：不开启
        cosXmlService.putBucketAsync(createBucketRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                PutBucketResult putBucketResult = (PutBucketResult) result;
                LogUtils.i(TAG, "创建桶成功 " + putBucketResult.accessUrl);
            }

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                if (clientException != null) {
                    LogUtils.e(TAG, "创建桶失败(client) " + clientException.errorCode);
                    clientException.printStackTrace();
                } else {
                    LogUtils.e(TAG, "创建桶失败(service) " + serviceException.getHttpMessage());
                    serviceException.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores a listener kept apart from the per-call listeners passed to uploadFile and downFile.
     */
    public void setOssResultListener(OSSResultListener mOssResultListener) {
        this.mOssResultListener = mOssResultListener;
    }
}
