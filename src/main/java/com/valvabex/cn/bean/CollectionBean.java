/*
 * A page of collected items, made of the data list plus paging counters. Every field is public and
 * starts as null. total is a String while the other counters are Integer.
 */
package com.valvabex.cn.bean;

import java.util.List;

public class CollectionBean {

    public List<DataDTO> data;
    public Integer pageCount;
    public Integer pageNumber;
    public Integer pageSize;
    public String total;

    public static class DataDTO {
        public String collect_id;
        public String content;
        public String id;
        public String img;
        public String time;
        public String title;
        public String type;
    }
}
