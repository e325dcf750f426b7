/*
 * Serializable holder for a single public group_id string.
 */
package com.app.im.bean;

import java.io.Serializable;

public class CreateGroupBean implements Serializable {

    public String group_id;

}
