// Stand-in for the Tencent COS SDK: a request's result; accessUrl is the address of the object.
package com.tencent.cos.xml.model;

public class CosXmlResult {

    public int httpCode;
    public String httpMessage;
    public String accessUrl;
}
