/*
 * A Serializable, read-only goods line inside an order, filled by deserialization.
 */
package com.valvabex.cn.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One goods line of an order, as bought.
 */
public class OrderGoodsBean implements Serializable {
    /**
     * One line carries a list of images. A caller wanting a single picture must pick an entry and
     * handle an empty or null list.
     */
    private List<String> goods_image;
    private String goods_name;
    private String price;
    private int num;

    public List<String> getGoods_image() {
        return goods_image;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }
}
