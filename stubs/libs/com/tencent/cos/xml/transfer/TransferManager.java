// Stand-in for the Tencent COS SDK: starts uploads and downloads on the service's store.
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;

public class TransferManager {

    private final CosXmlService service;
    /**
     * Unread here, while the SDK slices large uploads by it.
     */
    private final TransferConfig config;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    /** uploadId would resume a multipart upload; uploads here are simple, so it is not used. */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return new COSXMLUploadTask(service, bucket, cosPath, srcPath);
    }

    public COSXMLDownloadTask download(Context context, String bucket, String cosPath, String savePath, String fileName) {
        return new COSXMLDownloadTask(service, bucket, cosPath, savePath, fileName);
    }
}
