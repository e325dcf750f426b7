/*
 * Serializable base holding a numeric code and a message as public fields.
 */
package com.tg.component.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {

    public int code;
    public String message;

}
