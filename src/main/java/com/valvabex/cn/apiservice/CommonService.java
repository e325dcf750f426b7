/*
 * Declares Retrofit endpoints for captcha codes, profile and password updates, the discover list,
 * chat sending, account info, and nearby friends and groups. Each call returns a cold RxJava
 * Observable of a TResponse wrapper. No request is sent until the caller subscribes, and each
 * subscription sends it again. PUT and POST methods send form-encoded bodies built from their
 * Field parameters. Retrofit leaves null Field values out, so a null isPrivate is simply not sent.
 */
package com.valvabex.cn.apiservice;

import com.tg.baselib.log.network.TResponse;
import com.tg.component.ptr.fragments.BaseListDto;
import com.valvabex.cn.bean.CaptchaImgBean;
import com.valvabex.cn.bean.FindBean;
import com.valvabex.cn.bean.MemberInfoBean;
import com.valvabex.cn.bean.NearbyFriendBean;
import com.valvabex.cn.bean.NearbyGroupBean;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * <p class="detail">
 * 描述[服务接口API]：
 * </p>
 */
public interface CommonService {

    /**
     * The mobile number goes in the query string of a GET. The response body is left untyped.
     */
    @GET("captcha/mobile")
    Observable<TResponse<Object>> getVerifyCode(
            @Query("mobile") String mobile
    );

    /**
     * "gender": "1",   //性别
     * "country": "中国",  //国家
     * "province": "江苏",
     * "city": "苏州",
     *
     * @param nickname
     * @param avatar
     * @param longitude
     * @param latitude
     * @param intro
     * @param gender
     * @param country
     * @param province
     * @param city
     */
    @FormUrlEncoded
    @PUT("me/update/info")
    Observable<TResponse<Object>> upUserInfo(
            @Field("nickname") String nickname,
            @Field("avatar") String avatar,
            @Field("longitude") double longitude,
            @Field("latitude") double latitude,
            @Field("intro") String intro,
            @Field("gender") String gender,
            @Field("country") String country,
            @Field("province") String province,
            @Field("city") String city
    );


    /**
     * The password is sent as a form field in the body, not in the URL.
     */
    @FormUrlEncoded
    @PUT("me/update/password")
    Observable<TResponse<Object>> upPassword(
            @Field("password") String password
    );

    /**
     * Sends a query parameter named EmptyParamsKey with whatever int the caller passes. The list
     * of discover entries comes back inside BaseListDto.
     */
    @GET("discovers")
    Observable<TResponse<BaseListDto<FindBean>>> getAppFind(
            @Query("EmptyParamsKey") int emptyParams
    );

    /**
     * 发送消息
     */
    @FormUrlEncoded
    @POST("chat/send")
    Observable<TResponse<Object>> sendChat(
            @Field("toId") int toId,
            @Field("ope") String ope,
            @Field("type") String type,
            @Field("body") String body,
            @Field("isPrivate") Integer isPrivate
    );


    /**
     * 获取账号信息
     */
    @GET("friends/info")
    Observable<TResponse<MemberInfoBean>> getMemberInfo(
            @Query("toId") int toId
    );

    /**
     * The type string is passed through unchanged to choose the captcha. The result is parsed into
     * CaptchaImgBean.
     */
    @GET("captcha/image")
    Observable<TResponse<CaptchaImgBean>> getCaptchaImg(
            @Query("type") String type
    );

    /**
     * 获取附近好友
     *
     * @param longitude
     * @param latitude
     */
    @GET("friends/near")
    Observable<TResponse<BaseListDto<NearbyFriendBean>>> getNearFriends(
            @Query("longitude") double longitude,
            @Query("latitude") double latitude
    );

    /**
     * This takes the same longitude and latitude query pair as getNearFriends but hits the group
     * path and returns group beans.
     */
    @GET("chatGroups/near")
    Observable<TResponse<BaseListDto<NearbyGroupBean>>> getNearGroups(
            @Query("longitude") double longitude,
            @Query("latitude") double latitude
    );

}
