/*
 * A read-only goods record filled by deserialization. MallGoodsListBean pages use it, and so do
 * detail views.
 */
package com.valvabex.cn.bean;

import java.util.List;
import java.util.Map;

/**
 * Goods as lists show them; the detail adds descriptions, delivery and guarantee, specs, the
 * "specValueId|specValueId" -> skuId map and the comments.
 */
public class GoodsInfoBean {
    private String spuId;
    private String goodsName;
    private String goodsImage;
    private List<String> imageList;
    private String price;
    /**
     * There are two separate sales-count fields, each kept as the server's text.
     */
    private String saleNumStr;
    private String goodsSaleNumStr;
    /**
     * The getter is named getIsMultiSpec, not isMultiSpec, so callers must read it under that
     * name.
     */
    private boolean isMultiSpec;
    private List<String> goodsDescriptions;
    private String delivery;
    private String ensure;
    private List<GoodsSkuListBean> specList;
    /**
     * Keys join spec value ids with "|". For example, choosing values 12 and 34 looks up "12|34"
     * to get the skuId.
     */
    private Map<String, String> skuList;
    private CommentBean comment;

    public String getSpuId() {
        return spuId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public String getPrice() {
        return price;
    }

    public String getSaleNumStr() {
        return saleNumStr;
    }

    public String getGoodsSaleNumStr() {
        return goodsSaleNumStr;
    }

    public boolean getIsMultiSpec() {
        return isMultiSpec;
    }

    public List<String> getGoodsDescriptions() {
        return goodsDescriptions;
    }

    public String getDelivery() {
        return delivery;
    }

    public String getEnsure() {
        return ensure;
    }

    public List<GoodsSkuListBean> getSpecList() {
        return specList;
    }

    public Map<String, String> getSkuList() {
        return skuList;
    }

    public CommentBean getComment() {
        return comment;
    }

    /**
     * Comments arrive nested one level down, read as getComment().comments. Either part may be
     * null when the record has no comments.
     */
    public static class CommentBean {
        public List<GoodsCommentBean> comments;
    }
}
