/*
 * Declares Retrofit endpoints for contacts: the friend list, filtered by the blacklist flag,
 * common groups with an account, friend search, pending friend applications, chat groups, and
 * sending or answering friend requests. Reads are GET calls with query parameters. Add and reply
 * are form-encoded POSTs. Every call returns an RxJava Observable of a TResponse and runs only
 * when subscribed.
 */
package com.valvabex.cn.apiservice;

import com.tg.baselib.log.network.TResponse;
import com.tg.component.ptr.fragments.BaseListDto;
import com.valvabex.cn.bean.AccountBean;
import com.valvabex.cn.bean.FriendListBean;
import com.valvabex.cn.fragment.memberGroup.bean.MemberGroupBean;
import com.valvabex.cn.fragment.msgnotify.bean.MsgNotifyBean;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * All list endpoints wrap their results in BaseListDto, while the add and reply calls return an
 * untyped body.
 */
public interface ContactsService {

    /**
     * 描述：获取我的朋友列表
     *
     * @param blacklist 黑名单(0:不是黑名单;1:是黑名单)
     */
    @GET("friends")
    Observable<TResponse<BaseListDto<FriendListBean>>> getMyFriends(@Query("blacklist") int blacklist);


    //    /chatGroups/common
    //参数:	toId	账号ID(好友或群)
    @GET("chatGroups/common")
    Observable<TResponse<BaseListDto<MemberGroupBean>>> getMemberChatGroups(@Query("toId") int toId);

    //    /friends/search
    //    参数:	account	摇一摇码、手机号或昵称(模糊搜索)
    @GET("friends/search")
    Observable<TResponse<BaseListDto<AccountBean>>> getSearchFriends(@Query("account") String account);

    //    /friends/add/applies
    @GET("friends/add/applies")
    Observable<TResponse<BaseListDto<MsgNotifyBean>>> getAppliesFriends(@Query("EmptyParamsKey") int emptyParams);


    /**
     * Chat groups are parsed into the same MsgNotifyBean type that the applications endpoint uses.
     */
    @GET("chatGroups")
    Observable<TResponse<BaseListDto<MsgNotifyBean>>> getChatGroups(@Query("EmptyParamsKey") int emptyParams);

    /**
     * Sending a request carries the target account id and a reason. Answering one goes through
     * friendsReply, whose status is sent as a string.
     */
    @FormUrlEncoded
    @POST("friends/add")
    Observable<TResponse<Object>> friendsAdd(
            @Field("toId") int toId,
            @Field("reason") String reason
    );

    /**
     * 描述：
     * 回复加好友申请
     *
     * @param toId   加好友的用户ID
     * @param status 状态(1:同意;2:拒绝)
     * @param reason 回复好友理由
     */
    @FormUrlEncoded
    @POST("friends/add/reply")
    Observable<TResponse<Object>> friendsReply(
            @Field("toId") int toId,
            @Field("status") String status,
            @Field("reason") String reason
    );


}
