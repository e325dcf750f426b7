package com.valvabex.cn.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The mall's categories, one tab each.
 */
public class MallHomeBean implements Serializable {

    private List<MallHomeItemBean> goodsList;

    public List<MallHomeItemBean> getGoodsList() {
        return goodsList;
    }

    public static class MallHomeItemBean implements Serializable {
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
