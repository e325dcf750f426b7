/*
 * Holds app-wide static strings: a reverse-geocoding endpoint and keys whose comments tie them to
 * agreement, help, service, video and URL entries, plus one shared boolean flag. None of them are
 * final, so code elsewhere can reassign any of them and every reader sees the change.
 */
package com.tg.component.utils;

public class AppConstants {
    /**
     * Mutable shared flag, false until some code sets it.
     */
    public static boolean isList = false;
    //地理逆编码
    public static String REVERSE_GEOCODING = "http://api.map.baidu.com/reverse_geocoding/v3/";
    /**
     * These values are key names, not URLs.
     */
    public static String BASE_VOLUNTEER_URL = "volunteers_url";
    public static String BASE_PROMOTERS_URL = "extension_url";
    //圈子 App会员轨迹已确认经纬度 与 地图协议
    public static String EXTRA_MEMBERXY = "memberXy";
    public static String EXTRA_PRIVACYPOLICY = "sharing_registration";//注册隐私协议
    public static String EXTRA_XXAQ = "xxaq";//信息与安全页面

    public static String EXTRA_XY = "xy";
    public static String EXTRA_CHILDRENLOSTSERVICE = "childrenLostService";//儿童/老人走失咨询与救助服务中心
    public static String EXTRA_DNADETAILEDRULES = "dnaDetailedRules";//dna采血详细规则
    public static String EXTRA_LEGAL_NOTICE = "setLegalNotice";//法律申明
    public static String EXTRA_SERVICE_PHONE = "customerServicePhone";//客服热线
    public static String EXTRA_ABOUT_APP = "setAboutApp";//关于应用
    public static String EXTRA_INSTRUCTIONS = "sign_integral_instructions";//签到说明
    public static String EXTRA_ALIYUN_VIDEO_URL = "aliyun_demand_get_play_info_url";//点播视频URL
    public static String EXTRA_ALIYUN_UPLOAD_VIDEO = "aliyun_demand_upload_video_url";//点播视频上传
    public static String EXTRA_PRIVATE_LETTER_INSTRUCTIONS = "private_letter_instructions";//私信说明
    public static String EXTRA_APP_URL = "app_url";  //app地址
    public static String INTEGRAL_MALL_URL = "integral_mall_url";  //积分商城地址

    /*
    掌中宝档案操作
     */
    public static String EXTRA_ARCHIVES_OPERATE = "archives_operate";
    /*
    掌中宝操作手册
     */
    public static String EXTRA_WARN_OPERATE = "warn_operate";
    /*
        参照掌中宝认亲手册
         */
    public static String EXTRA_AFFECTION_OPERATE = "affection_operate";
    // 直播协议
    public static String EXTRA_LIVE_BROADCAST_PROTOCOL = "live_broadcast_protocol";
}
