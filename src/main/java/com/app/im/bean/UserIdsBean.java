package com.app.im.bean;

import java.util.List;

/**
 * Wrapper whose data field holds user ids.
 */
public class UserIdsBean {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
