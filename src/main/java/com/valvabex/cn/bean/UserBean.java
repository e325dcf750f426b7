package com.valvabex.cn.bean;

import android.text.TextUtils;

import com.tg.baselib.utils.timeutil.DateTimeUtils;

import java.io.Serializable;
import java.text.ParseException;

/**
 * A user's profile from user/getUserInfo. The own profile also carries phone, wallet amount,
 * payment-password state and the privacy switches.
 */
public class UserBean implements Serializable {
    private String id;
    private String user_id;
    public String external_id;
    private String name;
    private String avatar;
    private String background;
    private String sex;
    private String birthday;
    private String educational;
    public String premium_no;
    private int vip;
    public String vip_expired_date;
    private String time;
    private String phone;
    private String amount;
    private String is_payment_password;
    public int friend_add_auto;
    public int friend_add_phone;
    public int friend_add_id;

    /**
     * id comes before user_id; "" when both are empty.
     */
    public String getId() {
        if (!TextUtils.isEmpty(id)) return id;
        return TextUtils.isEmpty(user_id) ? "" : user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, or the placeholder "暂无昵称" when there is none.
     */
    public String getShowName() {
        return TextUtils.isEmpty(name) ? "暂无昵称" : name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * "2" is female; a missing value reads as "0".
     */
    public String getSex() {
        return sex == null ? "0" : sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEducational() {
        return educational;
    }

    public int getVip() {
        return vip;
    }

    /**
     * Registration time in milliseconds, read from the server's "yyyy-MM-dd HH:mm:ss"; 0 when
     * missing or unreadable.
     */
    public long getTime() {
        if (TextUtils.isEmpty(time)) return 0;
        try {
            return DateTimeUtils.getDefaultFormatInstance().parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Wallet balance, e.g. "0.00".
     */
    public String getAmount() {
        return amount;
    }

    /**
     * "Y" once a payment password is set, "N" before; "" when the profile did not say.
     */
    public String getIs_payment_password() {
        return is_payment_password == null ? "" : is_payment_password;
    }
}
