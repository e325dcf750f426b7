/*
 * Location message body with no fields beyond extra and readAfterTime.
 */
package com.app.im.bean;

public class EMLocationMessageBody extends EMMessageBody {
}
