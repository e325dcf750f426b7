/*
 * An account record (id, nickname, avatar, mobile) that can travel in a Parcel, for example inside
 * Bundles or Intent extras.
 */
package com.valvabex.cn.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountBean implements Parcelable {

    public int id;
    public String nickname;
    public String avatar;
    public String mobile;

    public AccountBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: one int, then three strings.
     * Changing either order alone shifts every later value.
     */
    protected AccountBean(Parcel in) {
        this.id = in.readInt();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.mobile = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.mobile);
    }

    /**
     * Parcelable requires this factory; it rebuilds beans through the Parcel constructor.
     */
    public static final Parcelable.Creator<AccountBean> CREATOR = new Parcelable.Creator<AccountBean>() {
        @Override
        public AccountBean createFromParcel(Parcel source) {
            return new AccountBean(source);
        }

        @Override
        public AccountBean[] newArray(int size) {
            return new AccountBean[size];
        }
    };
}
