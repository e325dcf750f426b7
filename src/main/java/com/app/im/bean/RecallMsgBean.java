/*
 * Carries the id of a recalled message, read back through getMsgId.
 */
package com.app.im.bean;

public class RecallMsgBean {
    private String Id; //撤回消息id

    public String getMsgId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }
}
