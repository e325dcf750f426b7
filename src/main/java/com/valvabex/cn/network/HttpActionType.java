/*
 * Enum that pairs a business type with an action type for a request; each constant stores both
 * strings once through its constructor and exposes them through two getters.
 */
package com.valvabex.cn.network;

/**
 * 接口busiType/actionType；<br/>
 */
public enum HttpActionType {

    MALL_PAGE("mall", "mallPage"),

    ;

    private String busiType;
    private String actionType;

    public String getBusiType() {
        return busiType;
    }

    public String getActionType() {
        return actionType;
    }

    HttpActionType(String busiType, String actionType) {
        this.busiType = busiType;
        this.actionType = actionType;
    }

}
