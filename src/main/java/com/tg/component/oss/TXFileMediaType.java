package com.tg.component.oss;

/**
 * Media categories for stored files; nothing in the shown upload path reads this enum.
 */
public enum TXFileMediaType {
    IMAGE, //图片
    VIDEO, //视频
    VOICE, //语音
    FILE //文件
}
