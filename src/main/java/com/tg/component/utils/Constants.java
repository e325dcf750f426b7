/*
 * Final string keys for a tab, the push-related values (video push, push id, H5 address, coupon
 * push) and a show-dialog flag, plus the ".mp4" extension.
 */
package com.tg.component.utils;

public class Constants {

    public final static String EXTRA_TAB = "tab";
    public static final String MP4 = ".mp4";
    public final static String EXTRA_VIDEO_PUSH = "video_push"; // 视频圈子的推送
    public final static String EXTRA_PUSH_ID = "pushid"; // 视频圈子的推送的视频ID
    public final static String EXTRA_PUSH_H5 = "pushh5"; // 推送的H5地址
    public final static String EXTRA_COUPON_PUSH = "coupon_push"; // 借条详情推送
    public final static String EXTRA_SHOW_DIALOG = "isShowDialog";

}
