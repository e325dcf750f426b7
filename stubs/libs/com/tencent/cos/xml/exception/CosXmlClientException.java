// Stand-in for the Tencent COS SDK: a failure on the client side (bad source, credentials, network).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {

    public static final int INVALID_ARGUMENT = 10000;
    public static final int INVALID_CREDENTIALS = 10001;
    public static final int IO_ERROR = 20002;

    public final int errorCode;

    public CosXmlClientException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
