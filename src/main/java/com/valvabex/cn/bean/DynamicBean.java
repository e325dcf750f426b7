/*
 * Models a page of posts as paging counts, a background string and a list of DataDTO posts. The
 * nested Comments type has the same paging shape for a post's comments and its own DataDTO
 * entries.
 */
package com.valvabex.cn.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class DynamicBean implements Serializable {

    public int total;
    public int pageNumber;
    public int pageSize;
    public int pageCount;
    public String background;
    public List<DataDTO> data;


    /**
     * Uses the same paging fields as the outer class, but its data list holds Comments.DataDTO
     * rather than the post DataDTO.
     */
    public static class Comments implements Serializable {

        public int total;
        public int pageNumber;
        public int pageSize;
        public int pageCount;
        public List<DataDTO> data;

        public static class DataDTO {

            public String id;
            public String user_id;
            public String content;
            /**
             * time is a boxed Long and may be null.
             */
            public Long time;
            public String user_name;
            public String avatar;
            public String is_thumbs_up;
            public Integer thumbs_up_num;
            public Integer comments_num;

            /**
             * Returns the fixed placeholder text when user_name is null or empty, and the name
             * itself otherwise.
             */
            public String getShowUserName() {
                return TextUtils.isEmpty(user_name) ? "暂无昵称" : user_name;
            }

        }
    }


    public static class DataDTO implements Serializable {

        public String id;
        public String user_id;
        public String content;
        public Long time;
        public String user_name;
        public String avatar;
        /**
         * imgs is a single String rather than a list, so any splitting into several images happens
         * outside this class.
         */
        public String imgs;
        public Integer thumbs_up_num;
        public Integer comments_num;
        public String is_thumbs_up;

        /**
         * Applies the same empty-name fallback as Comments.DataDTO.getShowUserName.
         */
        public String getShowUserName() {
            return TextUtils.isEmpty(user_name) ? "暂无昵称" : user_name;
        }

        public String is_collect_up;

        public String is_draft;
        public String status;


    }
}
