/*
 * Four connection states, each carrying a Chinese display label in a private name field.
 */
package com.valvabex.cn.bean;

public enum SocketStatue {

    CONNECT_SUCCESS("连接成功"), CONNECT_FAIL("连接失败"), CONNECTING("正在连接"), CONNECT_NO("未连接");

    private String name;

    SocketStatue(String name) {
        this.name = name;
    }
}
