/*
 * Holds chat limits in seconds and milliseconds, plus mutable cache-directory paths that stay null
 * until assigned.
 */
package com.app.im.util;

public class IMConfig {
    public static final int DEFAULT_MAX_AUDIO_RECORD_TIME_SECOND = 60;//一分钟

    /**
     * 120 × 1000 ms is two minutes, the same span as MESSAGE_TIME_SHOW.
     */
    public static final int MESSAGE_RECALL_TIME = 120 * 1000;//消息可撤回时间
    public static final int MESSAGE_TIME_SHOW = 2 * 60 * 1000;//消息显示时间戳

    public static String AUDIO_SAVE_DIR;//语音消息缓存文件夹
    public static String FILE_SAVE_DIR;//文件消息缓存文件夹
    public static String VIDEO_SAVE_DIR;//圈子视频缓存文件夹
    public static String PHOTO_SAVE_DIR;//圈子照片缓存文件夹
}
