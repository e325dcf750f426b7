/*
 * Parameter bean for a proxy request holding a config path, memory cap, timeout, target URL and
 * proxy address. Each field is written by a setter and exposed only through toString.
 */
package com.fendara.proxy.library.vo;

/**
 * 代理请求参数
 */
public class ProxyRequest {
    private String configPath;
    /**
     * Boxed types let maxMemory and timeout stay null when they are not set.
     */
    private Long maxMemory;
    private Integer timeout;
    private String url;
    private String proxy;


    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public void setMaxMemory(Long maxMemory) {
        this.maxMemory = maxMemory;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    @Override
    public String toString() {
        return "ProxyRequest(configPath=" + this.configPath + ", maxMemory=" + this.maxMemory + ", timeout=" + this.timeout + ", url=" + this.url + ", proxy=" + this.proxy + ")";
    }

}
