/*
 * A Serializable card entry whose name and code getters turn a null or empty value into "", so
 * neither getter returns null.
 */
package com.valvabex.cn.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class CardBean implements Serializable {
    private String card_code;
    private String card_name;
    /**
     * check is a plain int with no range enforced here, and it starts at 0.
     */
    private int     check;
    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * For example, a card_name of null or "" comes back as "", while the stored field keeps its
     * value.
     */
    public String getCard_name() {
        if (TextUtils.isEmpty(card_name)) return "";
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_code() {
        if (TextUtils.isEmpty(card_code)) return "";
        return card_code;
    }

    public void setCard_code(String card_code) {
        this.card_code = card_code;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }
}
