/*
 * A nearby group entry, filled from JSON through the SerializedName keys and passed as a
 * Parcelable. It holds the group's id, name, avatar, intro, distance, member count and limit, and
 * four boolean switches. writeToParcel, readFromParcel and the Parcel constructor must walk the
 * fields in the same order: id, four strings, two ints, then four flag bytes.
 */
package com.valvabex.cn.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NearbyGroupBean implements Parcelable {

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("intro")
    public String intro;
    /**
     * distance is kept as a String, so no numeric parsing happens here.
     */
    @SerializedName("distance")
    public String distance;
    @SerializedName("members")
    public int members;
    @SerializedName("members_limit")
    public int membersLimit;
    @SerializedName("disableAddMember")
    public boolean disableAddMember;
    @SerializedName("disableViewMember")
    public boolean disableViewMember;
    /**
     * The key spellings disbaleAddGroup and enbaleBeforeMsg must match the JSON keys exactly for
     * Gson to fill these fields.
     */
    @SerializedName("disbaleAddGroup")
    public boolean disbaleAddGroup;
    @SerializedName("enbaleBeforeMsg")
    public boolean enbaleBeforeMsg;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.intro);
        dest.writeString(this.distance);
        dest.writeInt(this.members);
        dest.writeInt(this.membersLimit);
        // Each flag is written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.disableAddMember ? (byte) 1 : (byte) 0);
        dest.writeByte(this.disableViewMember ? (byte) 1 : (byte) 0);
        dest.writeByte(this.disbaleAddGroup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enbaleBeforeMsg ? (byte) 1 : (byte) 0);
    }

    public void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.name = source.readString();
        this.avatar = source.readString();
        this.intro = source.readString();
        this.distance = source.readString();
        this.members = source.readInt();
        this.membersLimit = source.readInt();
        // Any nonzero byte reads as true. A written 1 gives true and a written 0 gives false.
        this.disableAddMember = source.readByte() != 0;
        this.disableViewMember = source.readByte() != 0;
        this.disbaleAddGroup = source.readByte() != 0;
        this.enbaleBeforeMsg = source.readByte() != 0;
    }

    public NearbyGroupBean() {
    }

    /**
     * Uses the same field order as readFromParcel, so adding a field means changing writeToParcel
     * and both readers together.
     */
    protected NearbyGroupBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.avatar = in.readString();
        this.intro = in.readString();
        this.distance = in.readString();
        this.members = in.readInt();
        this.membersLimit = in.readInt();
        this.disableAddMember = in.readByte() != 0;
        this.disableViewMember = in.readByte() != 0;
        this.disbaleAddGroup = in.readByte() != 0;
        this.enbaleBeforeMsg = in.readByte() != 0;
    }

    public static final Parcelable.Creator<NearbyGroupBean> CREATOR = new Parcelable.Creator<NearbyGroupBean>() {
        @Override
        public NearbyGroupBean createFromParcel(Parcel source) {
            return new NearbyGroupBean(source);
        }

        @Override
        public NearbyGroupBean[] newArray(int size) {
            return new NearbyGroupBean[size];
        }
    };
}
