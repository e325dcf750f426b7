/*
 * A top-up package list whose DataDTO entries hold price strings for month, quarter, year and
 * continuous terms, plus a selectTag int that starts at 0.
 */
package com.valvabex.cn.bean;

import java.util.List;

public class UserVipTopUpPackageBean {


    public List<DataDTO> data;

    public static class DataDTO {

        public String name;
        public String amount;
        public String id;
        public String monthAmount;
        public String yearsAmount;
        public String quarterAmount;
        public String continuousAmount;
        public String equity;

        public int selectTag;

    }
}
