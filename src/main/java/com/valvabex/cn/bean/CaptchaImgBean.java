/*
 * Carries a captcha pair of key and captcha strings. Gson fills it from JSON through the
 * SerializedName keys, and Android passes it between components as a Parcelable.
 */
package com.valvabex.cn.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CaptchaImgBean implements Parcelable {

    @SerializedName("key")
    public String key;
    @SerializedName("captcha")
    public String captcha;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.captcha);
    }

    /**
     * Refills an existing instance in the same key-then-captcha order as the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        this.key = source.readString();
        this.captcha = source.readString();
    }

    public CaptchaImgBean() {
    }

    protected CaptchaImgBean(Parcel in) {
        this.key = in.readString();
        this.captcha = in.readString();
    }

    public static final Parcelable.Creator<CaptchaImgBean> CREATOR = new Parcelable.Creator<CaptchaImgBean>() {
        @Override
        public CaptchaImgBean createFromParcel(Parcel source) {
            return new CaptchaImgBean(source);
        }

        @Override
        public CaptchaImgBean[] newArray(int size) {
            return new CaptchaImgBean[size];
        }
    };
}
