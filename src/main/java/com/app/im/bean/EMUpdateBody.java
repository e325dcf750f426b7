package com.app.im.bean;

/**
 * Body of an "update" message: the id and type of the edited message and its new content.
 */
public class EMUpdateBody extends EMMessageBody {

    private String msgId;

    private String type;

    private String content;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
