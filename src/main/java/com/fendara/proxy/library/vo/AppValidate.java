/*
 * Bean describing the app and device for the online validation check. Fields are set only through
 * setters and read back only through toString, which lists them in declaration order.
 */
package com.fendara.proxy.library.vo;

/**
 * APP 联网校验实体
 */
public class AppValidate {
    /** UUID */
    private String uuid;
    /** 设备号 */
    private String deviceNum;

    /** 是否第一次安装 */
    private Boolean isFirstInstall;
    /** 是否有效时间 */
    private Boolean isActiveDate;

    /** 手机类型 */
    private Integer phoneType;

    /** APP 应用号 */
    private String applicationId;

    /**
     * Setters take boxed types and store them as given, so a field can be null.
     */
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public void setIsActiveDate(Boolean isActiveDate) {
        this.isActiveDate = isActiveDate;
    }

    public void setIsFirstInstall(Boolean isFirstInstall) {
        this.isFirstInstall = isFirstInstall;
    }

    public void setPhoneType(Integer phoneType) {
        this.phoneType = phoneType;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Plain concatenation prints unset fields as "null", so a fresh instance prints
        // "AppValidate(uuid=null, deviceNum=null, ...)".
        return "AppValidate(uuid=" + this.uuid + ", deviceNum=" + this.deviceNum + ", isFirstInstall=" + this.isFirstInstall + ", isActiveDate=" + this.isActiveDate + ", phoneType=" + this.phoneType + ", applicationId=" + this.applicationId + ")";
    }
}
