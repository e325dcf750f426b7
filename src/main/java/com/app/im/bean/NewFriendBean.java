/*
 * List of friend and group requests. data holds one DataDTO per request, with the requester, the
 * target friend or group, the request state and the agreement flag as strings. The getters
 * substitute display defaults for empty values.
 */
package com.app.im.bean;

import android.text.TextUtils;

import java.util.List;

public class NewFriendBean {

    public List<DataDTO> data;

    public static class DataDTO {
        public String id;
        public String user_id;
        public String friend_user_id;
        public String friend_user_name;
        public String friend_avatar;
        public String group_id;
        public String group_name;
        public String group_avatar;
        public String friend_premium_no;
        public String request_state;
        public String avatar;
        public String user_name;
        public String is_agree;
        public String premium_no;
        public String online;

        public int checkType;

        public DataDTO() {
        }

        public DataDTO(String user_name, String is_agree) {
            this.user_name = user_name;
            this.is_agree = is_agree;
        }

        /**
         * Private; getContent turns a null or empty value into "".
         */
        private String content;

        public String getContent() {
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            return content;
        }


        /**
         * Falls back to 暂无昵称 (no nickname yet) when user_name is null or empty.
         */
        public String getShowUserName() {
            if (TextUtils.isEmpty(user_name)) {
                return "暂无昵称";
            }
            return user_name;
        }
        /**
         * Applies the same placeholder fallback to a caller-supplied value, for any other name
         * field.
         */
        public String getShowUserName(String value) {
            if (TextUtils.isEmpty(value)) {
                return "暂无昵称";
            }
            return value;
        }
    }
}
