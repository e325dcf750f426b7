// Stand-in for Umeng push (com.umeng.message.entity): a received push message.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public String title;
    public String text;
    public String custom;
    public Map<String, String> extra = new HashMap<>();

    @Override
    public String toString() {
        return "UMessage{title=" + title + ", text=" + text + ", custom=" + custom + ", extra=" + extra + "}";
    }
}
