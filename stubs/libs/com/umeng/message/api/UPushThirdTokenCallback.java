// Stand-in for Umeng push (com.umeng.message.api): tokens of the vendor push channels.
package com.umeng.message.api;

public interface UPushThirdTokenCallback {
    void onToken(String type, String token);
}
