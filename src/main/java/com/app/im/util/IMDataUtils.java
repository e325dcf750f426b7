package com.app.im.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.app.im.bean.CommonParamsBean;
import com.github.promeg.pinyinhelper.Pinyin;
import com.tg.baselib.BaseLibConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Data helpers of the chat module: index letters of names, the burn-after-reading choices and the
 * image read permission.
 */
public class IMDataUtils {

    /**
     * The first count letters of the name's pinyin, upper case; "#" when the name does not start
     * with a letter or a Chinese character, "" for an empty name.
     */
    public static String getLetter(String name, int count) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // The whole name becomes one pinyin string with no separator, in upper case, so the A–Z
        // check and the result ignore case.
        String pinyin = Pinyin.toPinyin(name.trim(), "").toUpperCase();
        // Digits, symbols and other leading characters all fall under "#".
        if (pinyin.isEmpty() || pinyin.charAt(0) < 'A' || pinyin.charAt(0) > 'Z') {
            return "#";
        }
        // A count longer than the pinyin returns all of it; "ZHANG" with count 1 gives "Z".
        return pinyin.substring(0, Math.min(count, pinyin.length()));
    }

    /**
     * Burn-after-reading choices; resId holds the time in seconds, 0 switches it off.
     */
    public static List<CommonParamsBean> getReadAfterTimeList() {
        // The list order is the order of the choices; the first entry (0) is off.
        List<CommonParamsBean> list = new ArrayList<>();
        list.add(new CommonParamsBean(0, "关闭"));
        list.add(new CommonParamsBean(10, "10秒"));
        list.add(new CommonParamsBean(30, "30秒"));
        list.add(new CommonParamsBean(60, "1分钟"));
        list.add(new CommonParamsBean(300, "5分钟"));
        list.add(new CommonParamsBean(3600, "1小时"));
        return list;
    }

    /**
     * Whether the app may read local images (READ_MEDIA_IMAGES from Android 13, storage before).
     */
    public static boolean requestReadImagesPermission() {
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Returns false while BaseLibConfig.init has not yet set the context.
        return BaseLibConfig.getContext() != null
                && ContextCompat.checkSelfPermission(BaseLibConfig.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
