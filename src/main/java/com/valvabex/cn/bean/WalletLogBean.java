/*
 * A Serializable wallet log row made of four public strings, with amount kept as text.
 */
package com.valvabex.cn.bean;

import java.io.Serializable;

public class WalletLogBean implements Serializable{

    public String title;
    public String time;
    public String img;
    public String amount;

}
