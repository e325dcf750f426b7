/*
 * Shows the user's cart as a refreshable list and totals the checked items. Items can be opened in
 * goods detail, and the checked ones are sent on to order confirmation. The list is fetched again
 * on pull-to-refresh and on a type-4 CommonEvent. Each response replaces the adapter data and
 * shows or hides the bottom pay bar. The adapter reports check changes and item taps back here
 * through CartCallbackListener.
 */
package com.valvabex.cn.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.tg.baselib.event.base.CommonEvent;
import com.tg.component.base.BaseFragment;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.CommonEmptyView;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.CartListBean;
import com.valvabex.cn.bean.ConfirmOrderListBean;
import com.valvabex.cn.goods.ConfirmOrderActivity;
import com.valvabex.cn.goods.GoodsDetailActivity;
import com.valvabex.cn.goods.adapter.CartListAdapter;
import com.valvabex.cn.utils.PriceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is the refresh listener, the click listener and the adapter callback, so the
 * adapter is built with this.
 */
public class CartListFragment extends BaseFragment implements OnRefreshLoadMoreListener, CartListAdapter.CartCallbackListener {

    private SmartRefreshLayout refreshLayout;
    private TitleLayout mTitleLayout;
    private RecyclerView mCartList;
    private CartListAdapter mAdapter;
    private ConstraintLayout mBottomLayout;
    private TextView mTvPayMoney;
    private TextView mBtnSubmit;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_cart_list;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because the request started in initData and the event handler
        // use mAdapter, mBottomLayout and refreshLayout, which initView assigns.
        initView();
        initData();
        onEvent();
    }

    private void initView(){
        mTitleLayout = findViewById(R.id.title_layout);
        mCartList = findViewById(R.id.cart_list);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mTvPayMoney = findViewById(R.id.tv_pay_money);
        mBtnSubmit = findViewById(R.id.btn_submit);
        refreshLayout = findViewById(R.id.cart_refresh);
        refreshLayout.setEnableRefresh(true);
        // Load-more stays off because one request returns the whole cart, which is why onLoadMore
        // is empty.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Clicks on the submit button go to this fragment's onClick, which sends them to submit.
        mBtnSubmit.setOnClickListener(this);
        mCartList.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new CartListAdapter(this);
        mCartList.setAdapter(mAdapter);

        CommonEmptyView emptyView = new CommonEmptyView(mActivity);
        emptyView.setEmptyImageResource(R.mipmap.ic_empty_no_cart);
        emptyView.setEmptyText("购物车空");
        mAdapter.setEmptyView(emptyView);
    }

    private void initData() {
        requestCartList();
        // Shows a zero total until the user checks an item and onCheck writes the real sum.
        mTvPayMoney.setText(PriceUtil.formatPrice("0", 16, 24, 16));
    }

    private void onEvent() {
        subscribeEvent(CommonEvent.class, commonEvent -> {
            // event type 4 triggers a reload of the cart
            if(commonEvent.mType == 4){
                requestCartList();
            }
        });
    }

    public void setBackImageVisibility(int visibility) {
        // The null check lets this be called before initView has assigned the title layout.
        if(mTitleLayout != null){
            mTitleLayout.setBackImageVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void requestCartList() {
        // The cart request sends no parameters.
        Map<String, Object> map = new HashMap<>();
        HttpUtil.post("cart", "getList", map, CartListBean.class, new HttpUtil.Responses<CartListBean>() {
            @Override
            public void onResponse(String url, CartListBean cartListBean) {
                if (cartListBean != null) {
                    mAdapter.setNewInstance(cartListBean.getData());
                }
                // The pay bar is hidden when the response, its data, or the list is empty, so the
                // total and submit button cannot be used on an empty cart.
                if(cartListBean == null || cartListBean.getData() == null || cartListBean.getData().size() <= 0){
                    mBottomLayout.setVisibility(View.GONE);
                }else {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
                // Both success and failure end the refresh, or the spinner would keep running.
                finishRefresh();
            }

            @Override
            public void onFail(int state, String errorMsg) {
                finishRefresh();
            }
        });
    }

    /**
     * Ends both the refresh and load-more states, whichever one is active.
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        requestCartList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

    }

    @Override
    public void onCheck() {
        // Sums price times quantity over the checked rows. For example, checked rows priced "12.5"
        // ×2 and "3" ×1 give 25 + 3 = 28.0. The value is passed on as the string "28.0".
        double total = 0;
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            // Selection is read from the data, which each row's CheckBox writes, so a checked
            // item scrolled off screen still counts.
            if (mAdapter.getData().get(i).isCheck()) {
                CartListBean.DataDTO bean =  mAdapter.getData().get(i);
                total += Double.parseDouble(bean.getPrice()) * bean.getNum();
            }
        }
        mTvPayMoney.setText(PriceUtil.formatPrice(total+"", 16, 24, 16));
    }

    @Override
    public void goGoodsDetail(CartListBean.DataDTO bean) {
        Intent intent = new Intent(mActivity, GoodsDetailActivity.class);
        // Without a bean the detail screen still opens, but with no spuId extra.
        if (bean != null) {
            intent.putExtra("spuId", bean.getSpu_id());
        }
        startActivity(intent);
    }


    private void submit() {
        boolean isSelected = false;
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            // The same data-based check as in onCheck. With nothing checked, submitting is
            // blocked with a toast.
            if (mAdapter.getData().get(i).isCheck()) {
                isSelected = true;
                break;
            }
        }
        if(!isSelected){
            ToastUtil.toast(mActivity,"您还没有选择商品哦");
            return;
        }
        // Copies each checked row into a ConfirmOrderListBean, in adapter order. Unchecked rows
        // are skipped.
        ArrayList<ConfirmOrderListBean> list = new ArrayList<>();
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            if (mAdapter.getData().get(i).isCheck()) {
                CartListBean.DataDTO dto =  mAdapter.getData().get(i);
                ConfirmOrderListBean bean = new ConfirmOrderListBean();
                bean.setNum(dto.getNum());
                bean.setSkuId(dto.getSku_id());
                bean.setPrice(dto.getPrice());
                // If the row's image list is null or empty, the exception is caught and printed.
                // The bean keeps no image, and the other fields are still copied.
                try {
                    bean.setGoodsImage(dto.getGoods_image().get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bean.setGoodsName(dto.getGoods_name());
                bean.setGoodsDesc(dto.getGoods_desc());
                bean.setSpuId(dto.getSpu_id());
                // The row's selected spec text is carried as the sku name.
                bean.setSkuName(dto.getSelect_spec());

                list.add(bean);
            }
        }

        // The order list goes to the confirm screen under the "confirmOrderList" extra. Nothing is
        // removed from the cart here.
        Intent intent = new Intent(getContext(), ConfirmOrderActivity.class);
        intent.putExtra("confirmOrderList",list);
        getContext().startActivity(intent);
    }
}
