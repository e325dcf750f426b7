/*
 * A friend group (id and name), made Parcelable so it can be passed between screens in a Bundle.
 */
package com.valvabex.cn.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendGroupsBean implements Parcelable {

    public int id;
    public String name;

    public FriendGroupsBean() {
    }

    /**
     * Reads id and then name, the order writeToParcel uses. The two methods must change together.
     */
    protected FriendGroupsBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    /**
     * Parcelable factory that rebuilds groups through the Parcel constructor.
     */
    public static final Parcelable.Creator<FriendGroupsBean> CREATOR = new Parcelable.Creator<FriendGroupsBean>() {
        @Override
        public FriendGroupsBean createFromParcel(Parcel source) {
            return new FriendGroupsBean(source);
        }

        @Override
        public FriendGroupsBean[] newArray(int size) {
            return new FriendGroupsBean[size];
        }
    };
}
