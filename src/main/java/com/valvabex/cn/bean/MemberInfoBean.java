/*
 * A member record with remark, label, an AccountBean account and a list of FriendGroupsBean
 * groups. Gson fills it through the SerializedName keys, and it moves between components as a
 * Parcelable. writeToParcel, readFromParcel and the Parcel constructor must all use the same
 * order: remark, label, account, groups.
 */
package com.valvabex.cn.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MemberInfoBean  implements Parcelable {

    @SerializedName("remark")
    public String remark;
    @SerializedName("label")
    public String label;
    /**
     * The Java field fromAccount maps to the JSON key account.
     */
    @SerializedName("account")
    public AccountBean fromAccount;
    @SerializedName("friendGroups")
    public ArrayList<FriendGroupsBean> friendGroups;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.remark);
        dest.writeString(this.label);
        dest.writeParcelable(this.fromAccount, flags);
        // writeTypedList pairs with createTypedArrayList in both readers. A null list is written
        // as a marker and read back as null.
        dest.writeTypedList(this.friendGroups);

    }

    public void readFromParcel(Parcel source) {
        this.remark = source.readString();
        this.label = source.readString();
        // Passes AccountBean's class loader so the nested Parcelable class can be found while
        // unparceling.
        this.fromAccount = source.readParcelable(AccountBean.class.getClassLoader());
        this.friendGroups = source.createTypedArrayList(FriendGroupsBean.CREATOR);
    }

    public MemberInfoBean() {
    }

    protected MemberInfoBean(Parcel in) {
        this.remark = in.readString();
        this.label = in.readString();
        this.fromAccount = in.readParcelable(AccountBean.class.getClassLoader());
        this.friendGroups = in.createTypedArrayList(FriendGroupsBean.CREATOR);
    }

    public static final Parcelable.Creator<MemberInfoBean> CREATOR = new Parcelable.Creator<MemberInfoBean>() {
        @Override
        public MemberInfoBean createFromParcel(Parcel source) {
            return new MemberInfoBean(source);
        }

        @Override
        public MemberInfoBean[] newArray(int size) {
            return new MemberInfoBean[size];
        }
    };
}
