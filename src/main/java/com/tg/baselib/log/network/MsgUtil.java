/*
 * Builds WebSocket messages as maps, serializes them with GsonUtil and pushes them through send,
 * which turns any exception into false. Receipts, both received-acks and read-acks, are dropped
 * when the target is the logged-in user, while dynamic posts carry no such check.
 */
package com.tg.baselib.log.network;

import com.tg.baselib.log.LogHelper;
import com.tg.baselib.log.network.gson.GsonUtil;
import com.tg.baselib.log.network.websocket.JWebSocketClientService;
import com.tg.commonlibrary.SessionHelper;

import java.util.HashMap;
import java.util.Map;

public class MsgUtil {
    //消息发送为true
    public static boolean send(String msg,int type){
        try {
            return JWebSocketClientService.sendMsg(msg, type);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e("TAG", "===JWebSocketClientService："+e);
            return false;
        }
    }
    //返回ack
    public static boolean sendAck(String mId, String toId, String status, String ope) {
        //不能给自己发消息
        if(toId.equals(SessionHelper.getLoginUserId())){
            return false;
        }

        // The receipt id is the original id plus _rep, e.g. message 42 is answered with id 42_rep
        // and original_id 42; toId must be non-null since equals is called on it.
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("id",mId+"_rep");
        map.put("original_id",mId);
        map.put("time",System.currentTimeMillis());
        map.put("toId",toId);
        map.put("type","ack_received");
        map.put("status",status);
        map.put("ope",ope);
        map.put("isPrivate",0);
        map.put("platform","android");
        // Receipts go out with send type 1, and the result of send is returned to the caller.
        return MsgUtil.send(GsonUtil.beanToString(map), 1);
    }

    //返回已读
    public static void sendClientAck(String mId, String toId, String status, String ope) {
        //不能给自己发消息
        if(toId.equals(SessionHelper.getLoginUserId())){
            return;
        }
        // Unlike sendAck, the peer id travels under fromId and the send result is dropped, so
        // callers never see a failure.
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("id",mId);
        map.put("fromId",toId);
        map.put("type","ack_client");
        map.put("ope",ope);
        map.put("platform","android");
        MsgUtil.send(GsonUtil.beanToString(map), 1);
    }


    //发送邻里动态
    public static void sendDynamicMessage(String toId, Map<String, Object> body) {
        Map<String,Object> map = new HashMap<String, Object>();
        // The id joins the sender's user id and the current millisecond, e.g. user 9 at 1000 gives
        // 9_1000; time is read again on the next line and may differ by a millisecond.
        map.put("id",SessionHelper.getLoginUserId()+"_"+ System.currentTimeMillis());
        map.put("time",System.currentTimeMillis());
        map.put("toId",toId);
        map.put("body",body);
        map.put("type","dynamic");
        map.put("status",0);
        map.put("ope","friend");
        map.put("isPrivate",0);
        map.put("platform","android");
        // Dynamic posts use send type 0, unlike the type 1 used for receipts.
        send(GsonUtil.beanToString(map), 0);
    }
}
