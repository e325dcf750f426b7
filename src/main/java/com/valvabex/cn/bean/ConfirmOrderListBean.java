/*
 * A Serializable line of an order before it is placed: SPU and SKU ids, names, image, unit price
 * and quantity.
 */
package com.valvabex.cn.bean;

import java.io.Serializable;

/**
 * One line of the order being confirmed, passed to ConfirmOrderActivity in an ArrayList extra.
 */
public class ConfirmOrderListBean implements Serializable {
    private String spuId;
    private String skuId;
    private String skuName;
    private String goodsName;
    private String goodsDesc;
    private String goodsImage;
    /**
     * The price stays a String as received; any arithmetic with num needs the text parsed first.
     */
    private String price;
    /**
     * Defaults to 1, so a line built without calling setNum still counts one item.
     */
    private int num = 1;

    public void setSpuId(String spuId) {
        this.spuId = spuId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
