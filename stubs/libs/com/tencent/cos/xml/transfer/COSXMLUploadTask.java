// Stand-in for the Tencent COS SDK: uploads a local file with one PUT to the store, reporting
// progress as the body is written.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class COSXMLUploadTask extends COSXMLTask {

    private final COSXMLUploadTaskRequest request;
    private InitMultipleUploadListener initMultipleUploadListener;

    COSXMLUploadTask(CosXmlService service, String bucket, String cosPath, String srcPath) {
        super(service);
        this.request = new COSXMLUploadTaskRequest(bucket, cosPath, srcPath);
        start();
    }

    /** Only multipart uploads report an upload id; this store takes simple uploads only. */
    public void setInitMultipleUploadListener(InitMultipleUploadListener listener) {
        this.initMultipleUploadListener = listener;
    }

    @Override
    protected void transfer() {
        File file = new File(request.srcPath);
        if (!file.isFile()) {
            finish(request, null, new CosXmlClientException(CosXmlClientException.INVALID_ARGUMENT, "source file not found: " + request.srcPath, null), null);
            return;
        }
        String url = service.getObjectUrl(request.getBucket(), request.cosPath);
        try {
            Request put = service.signedRequest(url).put(new ProgressBody(file)).build();
            try (Response response = service.getClient().newCall(put).execute()) {
                if (!response.isSuccessful()) {
                    finish(request, null, null, new CosXmlServiceException(response.code(), response.message()));
                    return;
                }
                COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
                result.httpCode = response.code();
                result.httpMessage = response.message();
                result.accessUrl = url;
                finish(request, result, null, null);
            }
        } catch (CosXmlClientException e) {
            finish(request, null, e, null);
        } catch (IOException e) {
            finish(request, null, new CosXmlClientException(CosXmlClientException.IO_ERROR, e.toString(), e), null);
        }
    }

    private class ProgressBody extends RequestBody {
        private final File file;

        ProgressBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            return MediaType.parse(type != null ? type : "application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long written = 0;
            try (Source source = Okio.source(file)) {
                Buffer buffer = new Buffer();
                long read;
                while ((read = source.read(buffer, 64 * 1024)) != -1) {
                    sink.write(buffer, read);
                    written += read;
                    progress(written, total);
                }
            }
        }
    }

    public static class COSXMLUploadTaskRequest extends CosXmlRequest {
        private final String cosPath;
        private final String srcPath;

        COSXMLUploadTaskRequest(String bucket, String cosPath, String srcPath) {
            super(bucket);
            this.cosPath = cosPath;
            this.srcPath = srcPath;
        }

        public String getCosPath() {
            return cosPath;
        }
    }

    /**
     * This result has no eTag field; the real upload result carries the object's ETag from the
     * upload response.
     */
    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }
}
