package com.app.im.ui.conversation.mention;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

/**
 * Marks an "@name " in the chat input: the mentioned member's id, or "@所有人" for everyone. The
 * text is drawn in the link colour.
 */
public class MentionSpan extends ForegroundColorSpan {

    /**
     * Parsed once and shared by all spans.
     */
    private static final int MENTION_COLOR = Color.parseColor("#2B71FF");

    private final String uid;
    private final boolean mentionAll;

    /**
     * A single-member mention; mentionAll is always false.
     */
    public MentionSpan(String uid) {
        super(MENTION_COLOR);
        this.uid = uid;
        this.mentionAll = false;
    }

    /**
     * uid is null here, so new MentionSpan(false) carries neither a member nor everyone.
     */
    public MentionSpan(boolean mentionAll) {
        super(MENTION_COLOR);
        this.uid = null;
        this.mentionAll = mentionAll;
    }

    public String getUid() {
        return uid;
    }

    public boolean isMentionAll() {
        return mentionAll;
    }
}
