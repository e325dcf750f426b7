/*
 * Holds a cart as the data list of DataDTO items. Each item is one product line with name, images,
 * price, quantity, chosen spec, sku and spu ids, and a selection flag.
 */
package com.valvabex.cn.bean;

import android.text.TextUtils;

import java.util.List;

public class CartListBean {

    private java.util.List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    public static class DataDTO {

        private String goods_name;
        private List<String> goods_image;
        private String price;
        /**
         * num is a boxed Integer, so a missing quantity can be told apart from zero. A stored 0 is
         * returned as 0, not 1.
         */
        private Integer num;
        private String select_spec;
        private String sku_id;
        private String goods_desc;
        private String spu_id;
        /**
         * isCheck starts false and is read and written only through isCheck() and setCheck().
         */
        private boolean isCheck;

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public List<String> getGoods_image() {
            return goods_image;
        }

        public void setGoods_image(List<String> goods_image) {
            this.goods_image = goods_image;
        }

        /**
         * Falls back to the string "1" when price is null or empty, so a missing price reads as
         * "1". The field itself is left unchanged.
         */
        public String getPrice() {
            if (TextUtils.isEmpty(price)) return "1";
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        /**
         * Returns 1 when num is null. For example, an item without a quantity reads as 1, so
         * unboxing the result cannot hit a null.
         */
        public Integer getNum() {
            if (num == null) {
                return 1;
            }
            return num;
        }

        public void setNum(Integer num) {
            this.num = num;
        }

        public String getSelect_spec() {
            return select_spec;
        }

        public void setSelect_spec(String select_spec) {
            this.select_spec = select_spec;
        }

        public String getSku_id() {
            return sku_id;
        }

        public void setSku_id(String sku_id) {
            this.sku_id = sku_id;
        }

        public String getGoods_desc() {
            return goods_desc;
        }

        public void setGoods_desc(String goods_desc) {
            this.goods_desc = goods_desc;
        }

        public String getSpu_id() {
            return spu_id;
        }

        public void setSpu_id(String spu_id) {
            this.spu_id = spu_id;
        }
    }
}
