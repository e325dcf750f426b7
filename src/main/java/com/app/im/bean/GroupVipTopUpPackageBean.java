/*
 * List of VIP top-up packages. Each entry holds an id, a name, price strings for several periods,
 * an equity text and an int selection tag.
 */
package com.app.im.bean;

import java.util.List;

public class GroupVipTopUpPackageBean {

    public List<DataDTO> data;

    public static class DataDTO {
        public String id;
        public String name;
        public String amount;
        public String continuousAmount;
        public String equity;
        public String yearsAmount;
        public String quarterAmount;
        public String monthAmount;
        public int selectTag;
    }
}
