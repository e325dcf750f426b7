/*
 * Mall home response that lists the categories, each with an id and a title.
 */
package com.valvabex.cn.bean;

import java.util.List;

/**
 * The mall's categories, one tab each.
 */
public class MallHomeBean {

    private List<MallHomeItemBean> goodsList;

    public List<MallHomeItemBean> getGoodsList() {
        return goodsList;
    }

    /**
     * One category; the title is its label and the id identifies it.
     */
    public static class MallHomeItemBean {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
