/*
 * Bottom action bar for a goods detail screen that turns taps on four views into a
 * customer-service chat, a collect request, an add-to-cart request or a jump to order
 * confirmation. The goods bean, a type flag and the chosen SKU name and id are pushed in through
 * setters before any tap, and every action stops or only logs while the goods bean is null. For
 * multi-spec goods with type 0, the cart and buy taps do not act themselves but ask the listener
 * to show a spec picker; with any other type they use the stored SKU id. Results are reported back
 * through OnBottomCallbackListener.
 */
package com.valvabex.cn.goods.detail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.im.bean.ConversationType;
import com.app.im.ui.conversation.IMChatActivity;
import com.app.im.util.IMChatManager;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.CommonEvent;
import com.tg.commonlibrary.AppConfig;
import com.tg.component.bean.BaseBean;
import com.tg.component.dialog.Common2Dialog;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.LogUtils;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.UserVIPActivity;
import com.valvabex.cn.bean.ConfirmOrderListBean;
import com.valvabex.cn.bean.GoodsInfoBean;
import com.valvabex.cn.goods.ConfirmOrderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * =======================================================
 * 描述:商品详情：
 * =======================================================
 */
public class GoodsDetailBottomLayout extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "GoodsDetailBottomLayout";
    private TextView mTvService;
    private TextView mTvCollect;
    private TextView mTvCart;
    private Button mBtnBuy;
    /**
     * Goods being shown; null until setGoodsInfo is called, and each tap path checks it before
     * doing anything else.
     */
    private GoodsInfoBean mInfoBean;
    /**
     * 0 means no spec choice is available here, so multi-spec cart and buy taps open a picker
     * instead; GoodsSkuDialog sets its embedded bar to 1 so that the bar uses mSkuId directly.
     */
    private int mType=0;
    /**
     * Selected spec names as set by the spec dialog; they are copied unchanged into the order
     * item, so this stays empty when no dialog has set it.
     */
    private String mSkuName="";
    /**
     * SKU id for the selected spec combination; empty by default, and replaced with whatever id
     * the spec dialog resolves.
     */
    private String mSkuId="";


    public GoodsDetailBottomLayout(Context context) {
        this(context,null);
    }

    public GoodsDetailBottomLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    /**
     * Inflation must come before initView, because the child views it looks up only exist once the
     * layout is inflated into this FrameLayout.
     */
    public GoodsDetailBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_goods_bottom,this);
        initView();
    }

    private void initView() {
        mTvService = findViewById(R.id.tv_service);
        mTvCollect = findViewById(R.id.tv_collect);
        mTvCart = findViewById(R.id.tv_cart);
        mBtnBuy = findViewById(R.id.btn_buy);

        mTvService.setOnClickListener(this);
        mTvCollect.setOnClickListener(this);
        mTvCart.setOnClickListener(this);
        mBtnBuy.setOnClickListener(this);

    }

    public void setGoodsInfo(GoodsInfoBean infoBean){
        mInfoBean = infoBean;
    }

    public void setType(int type){
        mType = type;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_service://客服
                customer();
                break;
            case R.id.tv_collect://收藏
                postCollect();
                break;
            case R.id.tv_cart://加入购物车
                addCart();
                break;
            case R.id.btn_buy://购买
                goBuy();
                break;
        }
    }

    /**
     * Opens chat with the configured customer-service account, but when IMChatManager reports a
     * VIP level of 0 it shows a confirmation dialog instead; OK opens the VIP upgrade screen and
     * cancel does nothing.
     */
    private void customer() {
        if (mInfoBean==null){
            LogUtils.e(TAG,"=====商品信息为空 customer");
            return;
        }
        if (IMChatManager.getMyVIP() == 0) {
            Common2Dialog common2Dialog = new Common2Dialog(getContext());
            common2Dialog.show();
            common2Dialog.setTitle("提示");
            common2Dialog.setMessage("不是VIP不能联系客服，确定去升级VIP？");

            common2Dialog.setCancelClickListener("取消", v -> {

            });
            common2Dialog.setOkClickListener("确定", v -> {
                getContext().startActivity(new Intent(getContext(), UserVIPActivity.class));
            });
            // Returning here means a non-VIP user never reaches the chat screen, whichever dialog
            // button they press.
            return;
        }

        IMChatActivity.startActivity(getContext(), AppConfig.CUSTOMER_ID, ConversationType.Friend);

    }

    /***
     * 点击收藏
     */
    private void postCollect(){
        if (mInfoBean==null){
            LogUtils.e(TAG,"=====商品信息为空postCollect");
            return;
        }
        // The collect request carries the spu id as the collected item, a fixed type of 1, the
        // goods name as title and an empty JSON object as content.
        Map<String,Object> map = new HashMap<>();
        map.put("collect_id",mInfoBean.getSpuId());
        map.put("type",1);
        map.put("title",mInfoBean.getGoodsName());
        // Only the first image is sent, and the img key is left out entirely when the list is null
        // or empty.
        if (null!=mInfoBean.getImageList()&&mInfoBean.getImageList().size()>0) {
            map.put("img", mInfoBean.getImageList().get(0));
        }
        map.put("content","{}");
        HttpUtil.post("collect","add",map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean bean) {
                ToastUtil.toast(getContext(),"已收藏");
                if (onBottomCallbackListener!=null){
                    onBottomCallbackListener.onCollect();
                }
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    //选择的规格名
    public void setSkuName(String name){
        mSkuName = name;
    }

    public void setSkuId(String skuId){
        mSkuId = skuId;
    }

    /***
     * 加入购物车
     */
    private void addCart(){
        // Chooses what to add: multi-spec goods with type 0 only ask the listener for the spec
        // picker and send nothing; multi-spec goods with any other type send mSkuId; single-spec
        // goods send the spu id.
        if (mInfoBean!=null) {
            if (mInfoBean.getIsMultiSpec()) {//多规格
                // Example: on the detail page (type 0), a multi-spec item opens the picker; inside
                // the spec dialog (type 1), the same tap posts the selected SKU id.
                if (mType == 0)//没规格信息展示弹框
                {
                    if (onBottomCallbackListener != null) {
                        onBottomCallbackListener.showMultiSpecDialog();
                    }
                } else {
                    LogUtils.i(TAG, "加入购物车多规格");
                    requestAddCart(mSkuId, 1);
                }
            }else{//单规格
                LogUtils.i(TAG, "加入购物车单规格");
                requestAddCart(mInfoBean.getSpuId(), 1);

            }

        }else{
            LogUtils.e(TAG,"=====商品信息为空 addCart");
        }
    }

    /**
     * Callers pass the chosen SKU's id (the spu id for single-spec goods) and a quantity of 1.
     */
    private void requestAddCart(String skuId,int num){
        // Posts to cart/add; on success it shows a toast, tells the listener, and then posts
        // CommonEvent(4) on the shared EventBus for any other subscribers.
        Map<String,Object> map = new HashMap<>();
        map.put("skuId",skuId);
        map.put("num",num);
        HttpUtil.post("cart","add", map, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object bean) {
                ToastUtil.toast(getContext(),"加入购物车成功");
                if (onBottomCallbackListener!=null){
                    onBottomCallbackListener.addCart();
                }
                EventBus.getDefault().post(new CommonEvent(4));
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    /**
     * Builds a one-item order list from the goods bean plus the given SKU id, the stored SKU name
     * and a quantity of 1. It starts ConfirmOrderActivity with this list under the key
     * confirmOrderList, and only then notifies the listener.
     */
    private void requestBuy(String skuId){
        if (mInfoBean==null){
            LogUtils.i(TAG,"=====商品信息为空requestBuy");
            return;
        }
        ArrayList<ConfirmOrderListBean> confirmOrderListBeans = new ArrayList<>();
        ConfirmOrderListBean confirmOrderListBean = new ConfirmOrderListBean();

        confirmOrderListBean.setSpuId(mInfoBean.getSpuId());
        confirmOrderListBean.setSkuId(skuId);
        confirmOrderListBean.setGoodsName(mInfoBean.getGoodsName());
        confirmOrderListBean.setPrice(mInfoBean.getPrice());
        String goodsImage =mInfoBean.getGoodsImage();
        // Falls back to the first listed image when goodsImage is empty; if that list is null or
        // empty, the exception is caught and printed and the empty value is kept.
        if (TextUtils.isEmpty(goodsImage)){
            try {
                goodsImage =mInfoBean.getImageList().get(0);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        confirmOrderListBean.setGoodsImage(goodsImage);
        confirmOrderListBean.setSkuName(mSkuName);
        confirmOrderListBean.setNum(1);
        confirmOrderListBeans.add(confirmOrderListBean);

        Intent intent = new Intent(getContext(), ConfirmOrderActivity.class);
        intent.putExtra("confirmOrderList",confirmOrderListBeans);
        getContext().startActivity(intent);
        if(onBottomCallbackListener!=null){
            onBottomCallbackListener.gotoBuy();
        }
    }

    /***
     * 购买商品
     */
    private void goBuy(){
        // Uses the same branching as addCart, but the chosen id goes to requestBuy, which opens
        // order confirmation locally instead of calling the server.
        if (mInfoBean!=null){
            if (mInfoBean.getIsMultiSpec()){//多规格
                if(mType == 0)//没规格信息展示弹框
                {
                    if (onBottomCallbackListener!=null){
                        onBottomCallbackListener.showMultiSpecDialog();
                    }
                }else{
                    LogUtils.i(TAG,"购买多规格");
                    requestBuy(mSkuId);
                }
            }else{//单规格
                LogUtils.i(TAG,"购买单规格");
                requestBuy(mInfoBean.getSpuId());
            }
        }else{
            LogUtils.e(TAG,"=====商品信息为空 goBuy");
        }
    }


    /**
     * Optional; every call site checks it for null, so the bar's actions still run when no
     * listener is set.
     */
    private OnBottomCallbackListener onBottomCallbackListener;

    public void setOnBottomCallbackListener(OnBottomCallbackListener onBottomCallbackListener){
        this.onBottomCallbackListener = onBottomCallbackListener;
    }

    /**
     * Called after a successful collect, when a spec picker is needed, after a successful cart
     * add, and after the order screen is started.
     */
    public interface OnBottomCallbackListener{
        void onCollect();
        void showMultiSpecDialog();
        void addCart();
        void gotoBuy();
    }


}
