// Stand-in for the Tencent COS SDK: a request on a bucket.
package com.tencent.cos.xml.model;

public class CosXmlRequest {

    protected final String bucket;

    protected CosXmlRequest(String bucket) {
        this.bucket = bucket;
    }

    public String getBucket() {
        return bucket;
    }
}
