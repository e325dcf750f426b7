/*
 * Holds one friend-request notification as Gson fills it from fields such as createdAt,
 * fromAccount, applyReason, denyReason, status and replyTime, and lets it move between Android
 * components as a Parcelable. getFirstLetter derives a group label from createdAt and caches it in
 * firstLetter, which also travels through the parcel. writeToParcel, the Parcel constructor and
 * readFromParcel must keep the same field order, because a parcel is read back strictly by
 * position.
 */
package com.valvabex.cn.fragment.msgnotify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tg.baselib.utils.timeutil.TimeConst;
import com.tg.baselib.utils.timeutil.TimeUtils;
import com.valvabex.cn.bean.AccountBean;

import java.util.Date;

/**
 * Description: 消息提醒实体类
 */
public class MsgNotifyBean implements Parcelable {

    @SerializedName("createdAt")
    public Date createdAt;//创建时间

    @SerializedName("fromAccount")
    public AccountBean fromAccount;
    @SerializedName("applyReason")
    public String applyReason;//申请验证信息
    @SerializedName("denyReason")
    public String denyReason;//拒绝原因

    /*
     *          申请状态
     */
    @SerializedName("status")
    public String status;

    @SerializedName("replyTime")
    public Date replyTime;
    public String firstLetter;//分组标签：三天内 / 三天前


    /**
     * Returns the group label. When createdAt converts to a positive millisecond time, that time
     * is formatted to a string and its distance from now is measured in days: under 3 gives 三天内,
     * otherwise 三天前. For a message created 1 day ago the interval is 1, so the label is 三天内. If
     * the time is not positive, the previously stored firstLetter is returned unchanged, and it
     * may be null.
     */
    public String getFirstLetter() {
        long milliseconds = TimeUtils.date2Milliseconds(createdAt);
        if (milliseconds > 0) {
            String s = TimeUtils.milliseconds2String(TimeUtils.date2Milliseconds(createdAt));
            if (TimeUtils.getIntervalByNow(s, TimeConst.TimeUnit.DAY) < 3) {
                firstLetter = "三天内";
            } else {
                firstLetter = "三天前";
            }
        }
        return firstLetter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null Date is written as -1, and both read paths turn -1 back into null.
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
        dest.writeParcelable(this.fromAccount, flags);
        dest.writeString(this.applyReason);
        dest.writeString(this.denyReason);
        dest.writeString(this.status);
        dest.writeLong(this.replyTime != null ? this.replyTime.getTime() : -1);
        dest.writeString(this.firstLetter);
    }

    public void readFromParcel(Parcel source) {
        long tmpCreatedAt = source.readLong();
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        // AccountBean's class loader is passed so the nested parcelable can be recreated.
        this.fromAccount = source.readParcelable(AccountBean.class.getClassLoader());
        this.applyReason = source.readString();
        this.denyReason = source.readString();
        this.status = source.readString();
        long tmpReplyTime = source.readLong();
        this.replyTime = tmpReplyTime == -1 ? null : new Date(tmpReplyTime);
        this.firstLetter = source.readString();
    }

    public MsgNotifyBean() {
    }

    protected MsgNotifyBean(Parcel in) {
        long tmpCreatedAt = in.readLong();
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        this.fromAccount = in.readParcelable(AccountBean.class.getClassLoader());
        this.applyReason = in.readString();
        this.denyReason = in.readString();
        this.status = in.readString();
        long tmpReplyTime = in.readLong();
        this.replyTime = tmpReplyTime == -1 ? null : new Date(tmpReplyTime);
        this.firstLetter = in.readString();
    }

    public static final Creator<MsgNotifyBean> CREATOR = new Creator<MsgNotifyBean>() {
        @Override
        public MsgNotifyBean createFromParcel(Parcel source) {
            return new MsgNotifyBean(source);
        }

        @Override
        public MsgNotifyBean[] newArray(int size) {
            return new MsgNotifyBean[size];
        }
    };
}
