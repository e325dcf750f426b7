/*
 * Upload parameters: a domain and a token, both plain strings with getters and setters and no
 * defaults applied.
 */
package com.app.im.bean;

public class UploadParamsBean {
    private String accessDomain;
    private String uploadToken;


    public String getAccessDomain() {
        return accessDomain;
    }

    public void setAccessDomain(String accessDomain) {
        this.accessDomain = accessDomain;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }
}
