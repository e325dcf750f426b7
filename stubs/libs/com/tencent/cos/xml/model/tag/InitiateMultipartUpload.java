// Stand-in for the Tencent COS SDK: the answer to starting a multipart upload.
package com.tencent.cos.xml.model.tag;

public class InitiateMultipartUpload {

    public String bucket;
    public String key;
    public String uploadId;
}
