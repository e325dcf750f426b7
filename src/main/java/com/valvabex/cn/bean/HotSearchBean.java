/*
 * Response holding the list of search words, each with its text and a hot flag.
 */
package com.valvabex.cn.bean;

import java.util.List;

public class HotSearchBean {

    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    /**
     * One search word; hot "1" marks the top ones.
     */
    public static class DataDTO {
        private String text;
        /**
         * Kept as text, so checks must compare against "1" rather than the number 1.
         */
        private String hot;

        public String getText() {
            return text;
        }

        public String getHot() {
            return hot;
        }
    }
}
