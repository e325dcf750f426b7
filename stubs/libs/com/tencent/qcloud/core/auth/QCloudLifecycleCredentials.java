// Stand-in for the Tencent COS SDK (qcloud core): credentials with a limited lifetime.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {

    String getSecretId();

    /** True while the current time lies inside the credentials' start and expiry (epoch seconds). */
    boolean isValid();
}
