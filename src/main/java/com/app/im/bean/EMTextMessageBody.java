/*
 * Text message payload: the content string plus optional mention data. mentionType is boxed so an
 * unset value can be represented, yet getMentionType reports 0 when it is unset. The constructors
 * set content alone, or content together with both mention fields.
 */
package com.app.im.bean;

import java.util.List;

public class EMTextMessageBody extends EMMessageBody {

    private String content;

    //@用户
    private Integer mentionType;

    /**
     * Kept as the exact list reference passed in, with no copy, and it may be null.
     */
    private List<String> mentionTargets;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Null maps to 0, so callers always get a non-null Integer.
     */
    public Integer getMentionType() {
        if (mentionType == null) {
            return 0;
        }
        return mentionType;
    }

    public void setMentionType(Integer mentionType) {
        this.mentionType = mentionType;
    }

    public List<String> getMentionTargets() {
        return mentionTargets;
    }

    public void setMentionTargets(List<String> mentionTargets) {
        this.mentionTargets = mentionTargets;
    }

    public EMTextMessageBody() {
        super();
    }

    public EMTextMessageBody(String content) {
        super();
        this.content = content;
    }

    public EMTextMessageBody(String content, Integer mentionType, List<String> mentionTargets) {
        super();
        this.content = content;
        this.mentionType = mentionType;
        this.mentionTargets = mentionTargets;
    }
}
