// Stand-in for the Tencent COS SDK: bytes transferred so far out of the total.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
