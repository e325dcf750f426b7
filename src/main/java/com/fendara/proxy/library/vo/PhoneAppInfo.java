package com.fendara.proxy.library.vo;

/**
 * Response bean holding the proxy config, a newer endpoint, a message, an expiry and a follow-up
 * request config. The class has no setters, so values can only arrive from outside the class.
 */
public class PhoneAppInfo {
    /** 代理配置 */
    private String config;
    /** 最新接口地址 */
    private String newAddress;
    /** 返回的描述信息 */
    private String message;
    /** 过期时间 */
    private String expirationAt;
    /** 再次请求的接口配置 */
    private String requestConfig;

    /**
     * Leaves every field null until it is populated.
     */
    public PhoneAppInfo(){}

    public String getConfig() {
        return this.config;
    }

    public String getExpirationAt() {
        return this.expirationAt;
    }

    public String getMessage() {
        return this.message;
    }

    public String getNewAddress() {
        return this.newAddress;
    }

    public String getRequestConfig() {
        return this.requestConfig;
    }


    @Override
    public String toString() {
        // Reads through the getters, so unset fields print as "null".
        return "PhoneAppInfo(config=" + this.getConfig() + ", newAddress=" + this.getNewAddress() + ", message=" + this.getMessage() + ", expirationAt=" + this.getExpirationAt() + ", requestConfig=" + this.getRequestConfig() + ")";
    }
}
