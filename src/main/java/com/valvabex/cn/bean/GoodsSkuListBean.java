/*
 * Describes one spec dimension of a goods item: its id, its name and the list of SpecBean values
 * that can be chosen for it. Each value carries its own image, check flag and stock count.
 */
package com.valvabex.cn.bean;

import java.util.ArrayList;
import java.util.List;

public class GoodsSkuListBean  {
    private Integer specId;
    private String specName;
    /**
     * This field is left null when no values are set; the getter below hides that from callers.
     */
    private java.util.List<SpecBean> specValue;

    public Integer getSpecId() {
        return specId;
    }

    public void setSpecId(Integer specId) {
        this.specId = specId;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    /**
     * Returns a fresh empty ArrayList when specValue is null, so loops need no null check. Items
     * added to that returned list are lost, because the list is not stored back into the field.
     */
    public List<SpecBean> getSpecValue() {
        if (specValue == null) {
            return new ArrayList<>();
        }
        return specValue;
    }

    public void setSpecValue(List<SpecBean> specValue) {
        this.specValue = specValue;
    }

    /**
     * SpecBean uses primitive ints, so any value never set reads as 0.
     */
    public static class SpecBean {
        private int specId;
        private String specValueName;
        private String image;
        /**
         * isCheck is an int flag rather than a boolean, and it starts at 0.
         */
        private int isCheck;
        private int    stockNum;
        private int    specValueId;

        public int getSpecId() {
            return specId;
        }

        public void setSpecId(int specId) {
            this.specId = specId;
        }

        public String getSpecValueName() {
            return specValueName;
        }

        public void setSpecValueName(String specValueName) {
            this.specValueName = specValueName;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getIsCheck() {
            return isCheck;
        }

        public void setIsCheck(int isCheck) {
            this.isCheck = isCheck;
        }

        public int getStockNum() {
            return stockNum;
        }

        public void setStockNum(int stockNum) {
            this.stockNum = stockNum;
        }

        public int getSpecValueId() {
            return specValueId;
        }

        public void setSpecValueId(int specValueId) {
            this.specValueId = specValueId;
        }
    }
}
