// Stand-in for the Tencent COS SDK: talks to the file store of the backend replacement over HTTP
// (OkHttp). Objects live at <endpoint>/<bucket>/<key>; writes carry the temporary key's id and
// session token in the x-cos-secret-id and x-cos-security-token headers. Work runs on background
// threads and listeners are called there.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.bucket.PutBucketRequest;
import com.tencent.cos.xml.model.bucket.PutBucketResult;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CosXmlService {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cos-transfer");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final CosXmlServiceConfig config;
    private final BasicLifecycleCredentialProvider credentialProvider;
    private final OkHttpClient client = new OkHttpClient();

    public CosXmlService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.context = context.getApplicationContext();
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void execute(Runnable work) {
        EXECUTOR.execute(work);
    }

    public String getObjectUrl(String bucket, String cosPath) {
        HttpUrl endpoint = HttpUrl.parse(config.getEndpoint());
        if (endpoint == null) {
            throw new IllegalArgumentException("bad cos.endpoint " + config.getEndpoint());
        }
        String key = cosPath == null ? "" : cosPath.replaceAll("^/+", "");
        // Path style: the bucket becomes a path segment under the configured endpoint, whereas the
        // real SDK puts the bucket into the host name under the region's domain.
        return endpoint.newBuilder().addPathSegment(bucket).addPathSegments(key).build().toString();
    }

    /** A request on the object's URL carrying the provider's current credentials. */
    public Request.Builder signedRequest(String url) throws CosXmlClientException {
        QCloudLifecycleCredentials credentials;
        try {
            credentials = credentialProvider.getCredentials();
        } catch (QCloudClientException e) {
            throw new CosXmlClientException(CosXmlClientException.INVALID_CREDENTIALS, e.getMessage(), e);
        }
        // No signature is made and the secret key is never read; the real SDK signs every request
        // with the secret key into an Authorization header, which this stub leaves out.
        Request.Builder builder = new Request.Builder().url(url).header("x-cos-secret-id", credentials.getSecretId());
        if (credentials instanceof SessionQCloudCredentials && ((SessionQCloudCredentials) credentials).getToken() != null) {
            builder.header("x-cos-security-token", ((SessionQCloudCredentials) credentials).getToken());
        }
        return builder;
    }

    /** A bucket is a folder of the store: it is created by a PUT on the bucket's path. */
    public void putBucketAsync(PutBucketRequest request, CosXmlResultListener listener) {
        execute(() -> {
            String url = getObjectUrl(request.getBucket(), "");
            try {
                Request put = signedRequest(url).put(RequestBody.create(null, new byte[0])).build();
                try (Response response = client.newCall(put).execute()) {
                    if (!response.isSuccessful()) {
                        // Only the status and reason phrase reach the exception; the real SDK also
                        // parses the XML error body for the error code and request id.
                        listener.onFail(request, null, new CosXmlServiceException(response.code(), response.message()));
                        return;
                    }
                    PutBucketResult result = new PutBucketResult();
                    result.httpCode = response.code();
                    result.httpMessage = response.message();
                    result.accessUrl = url;
                    listener.onSuccess(request, result);
                }
            } catch (CosXmlClientException e) {
                listener.onFail(request, e, null);
            } catch (IOException e) {
                listener.onFail(request, new CosXmlClientException(CosXmlClientException.IO_ERROR, e.toString(), e), null);
            }
        });
    }
}
