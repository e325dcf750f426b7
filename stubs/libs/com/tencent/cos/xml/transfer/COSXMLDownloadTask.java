// Stand-in for the Tencent COS SDK: downloads an object with a GET into savePath/fileName,
// reporting progress as the body is read.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class COSXMLDownloadTask extends COSXMLTask {

    private final DownloadRequest request;
    private final File target;

    COSXMLDownloadTask(CosXmlService service, String bucket, String cosPath, String savePath, String fileName) {
        super(service);
        this.request = new DownloadRequest(bucket, cosPath);
        String name = fileName != null ? fileName : cosPath.substring(cosPath.lastIndexOf('/') + 1);
        this.target = new File(savePath, name);
        start();
    }

    @Override
    protected void transfer() {
        String url = service.getObjectUrl(request.getBucket(), request.cosPath);
        // The GET goes out without credential headers, while the real SDK signs downloads as it
        // does every other request.
        try (Response response = service.getClient().newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (!response.isSuccessful()) {
                finish(request, null, null, new CosXmlServiceException(response.code(), response.message()));
                return;
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            long read = 0;
            File dir = target.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (BufferedSource source = body.source(); BufferedSink sink = Okio.buffer(Okio.sink(target))) {
                Buffer buffer = new Buffer();
                long n;
                while ((n = source.read(buffer, 64 * 1024)) != -1) {
                    sink.write(buffer, n);
                    read += n;
                    progress(read, total >= 0 ? total : read);
                }
            }
            COSXMLDownloadTaskResult result = new COSXMLDownloadTaskResult();
            result.httpCode = response.code();
            result.httpMessage = response.message();
            result.accessUrl = url;
            finish(request, result, null, null);
        } catch (IOException e) {
            target.delete();
            finish(request, null, new CosXmlClientException(CosXmlClientException.IO_ERROR, e.toString(), e), null);
        }
    }

    static class DownloadRequest extends CosXmlRequest {
        final String cosPath;

        DownloadRequest(String bucket, String cosPath) {
            super(bucket);
            this.cosPath = cosPath;
        }
    }

    public static class COSXMLDownloadTaskResult extends CosXmlResult {
    }
}
