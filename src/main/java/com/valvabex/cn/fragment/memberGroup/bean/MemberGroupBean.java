/*
 * Holds one chat group as Gson builds it from the JSON keys named in @SerializedName, and can
 * travel between Android components as a Parcelable. A Parcel carries no field names, so
 * writeToParcel, readFromParcel and the Parcel constructor must handle the same ten fields in the
 * same order and with the same types. A field added or moved in one of them must be changed in all
 * three.
 */
package com.valvabex.cn.fragment.memberGroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MemberGroupBean implements Parcelable {

    /**
     * Gson matches each JSON key exactly as spelled in its annotation, so a Java field can be
     * renamed freely as long as the annotation stays the same.
     */
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("intro")
    public String intro;
    @SerializedName("members")
    public int members;
    @SerializedName("members_limit")
    public int membersLimit;
    @SerializedName("disableAddMember")
    public boolean disableAddMember;
    @SerializedName("disableViewMember")
    public boolean disableViewMember;
    @SerializedName("disbaleAddGroup")
    public boolean disbaleAddGroup;
    @SerializedName("enbaleBeforeMsg")
    public boolean enbaleBeforeMsg;

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.intro);
        dest.writeInt(this.members);
        dest.writeInt(this.membersLimit);
        // Each boolean is written as a single byte, 1 for true and 0 for false; the readers treat
        // any non-zero byte as true.
        dest.writeByte(this.disableAddMember ? (byte) 1 : (byte) 0);
        dest.writeByte(this.disableViewMember ? (byte) 1 : (byte) 0);
        dest.writeByte(this.disbaleAddGroup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enbaleBeforeMsg ? (byte) 1 : (byte) 0);
    }

    /**
     * Refills an existing instance in place, reading in the same order the Parcel constructor and
     * writeToParcel use.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.name = source.readString();
        this.avatar = source.readString();
        this.intro = source.readString();
        this.members = source.readInt();
        this.membersLimit = source.readInt();
        this.disableAddMember = source.readByte() != 0;
        this.disableViewMember = source.readByte() != 0;
        this.disbaleAddGroup = source.readByte() != 0;
        this.enbaleBeforeMsg = source.readByte() != 0;
    }

    /**
     * Gson uses this no-argument constructor, so any key missing from the JSON leaves its field at
     * the Java default: 0, null or false.
     */
    public MemberGroupBean() {
    }

    protected MemberGroupBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.avatar = in.readString();
        this.intro = in.readString();
        this.members = in.readInt();
        this.membersLimit = in.readInt();
        this.disableAddMember = in.readByte() != 0;
        this.disableViewMember = in.readByte() != 0;
        this.disbaleAddGroup = in.readByte() != 0;
        this.enbaleBeforeMsg = in.readByte() != 0;
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances from a Parcel;
     * newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<MemberGroupBean> CREATOR = new Parcelable.Creator<MemberGroupBean>() {
        @Override
        public MemberGroupBean createFromParcel(Parcel source) {
            return new MemberGroupBean(source);
        }

        @Override
        public MemberGroupBean[] newArray(int size) {
            return new MemberGroupBean[size];
        }
    };
}
