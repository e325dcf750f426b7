/*
 * A Serializable record of one delivery address: the recipient's name and phone, province, city,
 * area, the street line and the default flag.
 */
package com.valvabex.cn.bean;

import java.io.Serializable;

/**
 * One delivery address; acquiesce "1" marks the default one.
 */
public class AddressInfoBean implements Serializable {
    /**
     * Only a deserialized address carries an id. The class has no setter for it, so an address
     * built locally keeps a null id.
     */
    private String id;
    private String consignee_name;
    private String consignee_phone;
    private String province;
    private String city;
    private String area;
    private String address;
    /**
     * Kept as a String, so checks for the default must compare against the text "1" rather than a
     * number.
     */
    private String acquiesce;

    public String getId() {
        return id;
    }

    public String getConsignee_name() {
        return consignee_name;
    }

    public void setConsignee_name(String consignee_name) {
        this.consignee_name = consignee_name;
    }

    public String getConsignee_phone() {
        return consignee_phone;
    }

    public void setConsignee_phone(String consignee_phone) {
        this.consignee_phone = consignee_phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAcquiesce() {
        return acquiesce;
    }

    public void setAcquiesce(String acquiesce) {
        this.acquiesce = acquiesce;
    }
}
