/*
 * Sorts user entries in place by the first character of their title, with empty or null titles
 * placed first, and sorts plain strings in their natural order.
 */
package com.app.im.util;

import android.text.TextUtils;

import com.app.im.bean.UserInfoBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataCollections {
    /**
     * 使用Collections排序
     */
    public static void sort(List<UserInfoBean> data) {
        // Collections.sort is stable, so entries whose titles start with the same character keep
        // their input order, for example "Bob" before "Ben" if that is how they arrived.
        Collections.sort(data, new Comparator<UserInfoBean>() {
            @Override
            public int compare(UserInfoBean lhs, UserInfoBean rhs) {
                // A null or empty title sorts before a non-empty one, and two empty titles count
                // as equal and keep their list order.
                if (!TextUtils.isEmpty(lhs.title) && !TextUtils.isEmpty(rhs.title)) {
                    // Only the first UTF-16 char is compared, by code value, so "Zed" sorts before
                    // "abe" because 'Z' (90) is less than 'a' (97).
                    char ch1 = lhs.title.charAt(0);
                    char ch2 = rhs.title.charAt(0);
                    if (ch1 > ch2) {
                        return 1;
                    } else if (ch1 == ch2) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    boolean lhsEmpty = TextUtils.isEmpty(lhs.title);
                    boolean rhsEmpty = TextUtils.isEmpty(rhs.title);
                    if (lhsEmpty && rhsEmpty) {
                        return 0;
                    }
                    return lhsEmpty ? -1 : 1;
                }
            }
        });
    }

    /**
     * Natural String order is case-sensitive, and a null element makes the sort throw
     * NullPointerException.
     */
    public static void sortString(List<String> data) {
        Collections.sort(data);
    }
}
