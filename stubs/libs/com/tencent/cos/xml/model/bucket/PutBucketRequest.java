// Stand-in for the Tencent COS SDK: request to create a bucket.
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class PutBucketRequest extends CosXmlRequest {

    private boolean maz;

    public PutBucketRequest(String bucket) {
        super(bucket);
    }

    /** Multi-zone storage: the local file store has a single zone, so the flag is only kept. */
    public void enableMAZ(boolean enable) {
        this.maz = enable;
    }
}
