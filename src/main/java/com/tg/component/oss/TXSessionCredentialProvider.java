/*
 * Supplies the COS SDK with one fixed temporary key set: fetchNewCredentials wraps the constructor
 * values in SessionQCloudCredentials whenever the base class asks for credentials. It fetches
 * nothing itself, so after expiry TXOssManager has to build a new provider from a new token.
 */
package com.tg.component.oss;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

public class TXSessionCredentialProvider extends BasicLifecycleCredentialProvider {

  private String tmpSecretId;
  private String tmpSecretKey;
  private String sessionToken;
  private long startTime;
  private long expiredTime;

  public TXSessionCredentialProvider (String tmpSecretId, String tmpSecretKey, String sessionToken, long startTime, long expiredTime) {
    this.tmpSecretId = tmpSecretId;
    this.tmpSecretKey = tmpSecretKey;
    this.sessionToken = sessionToken;
    this.startTime = startTime;
    this.expiredTime = expiredTime;
  }

  @Override
  protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
    // 使用构造时传入的临时密钥
    return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
  }
}
