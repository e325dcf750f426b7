/*
 * Shows one pull-to-refresh, paged list of orders filtered by the status passed to newInstance,
 * and turns the adapter's button callbacks into screen launches or server requests. onViewCreated
 * runs initView, setAdapter and initData in that order, so the views exist before the adapter is
 * attached and before the first request. requestList posts the current page and status. Each
 * response replaces the list for page 1, appends for later pages, and advances mPage while the
 * server reports more pages. Confirming receipt or cancelling first shows a dialog, and a
 * successful request reloads the list from page 1.
 */
package com.valvabex.cn.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.tg.component.base.BaseFragment;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.LogUtils;
import com.tg.component.views.CommonEmptyView;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.OrderListBean;
import com.valvabex.cn.dialog.CommonTipDialog;

import java.util.HashMap;
import java.util.Map;

public class OrderListFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * Status filter read from the arguments in initData and sent as the "status" request field; it
     * is 0 until then.
     */
    private int mType = 0;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Next page to request: starts at 1, is reset to 1 by onRefresh, and is incremented only after
     * a response reports more pages.
     */
    private int mPage = 1;
    private int mPageSize = 20;
    private OrderListAdapter mAdapter;

    /**
     * Keeps type in the arguments bundle so it survives fragment recreation. initData reads it
     * back, so fragments must be built through this method or getArguments returns null there.
     */
    public static Fragment newInstance(int type) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_refresh_recycler;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: setAdapter uses recyclerView and initData's responses use
        // refreshLayout and mAdapter, all of which are assigned by the calls before them.
        initView();
        setAdapter();
        initData();
    }

    private void setAdapter() {
        mAdapter = new OrderListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);

        CommonEmptyView emptyView = new CommonEmptyView(mActivity);
        emptyView.setEmptyImageResource(R.mipmap.ic_empty_no_order);
        emptyView.setEmptyText("暂无订单");
        // The adapter shows this view instead of rows whenever its data is empty, for example
        // after a response with no orders.
        mAdapter.setEmptyView(emptyView);

        mAdapter.setOnOrderCallbackListener(new OrderListAdapter.OnOrderCallbackListener() {
            @Override
            public void goBuy(OrderListBean.OrderInfoBean item) {
                LogUtils.i(TAG, "====去支付");
            }

            @Override
            public void goFlow(OrderListBean.OrderInfoBean item) {
                LogUtils.i(TAG, "====查看物流");
                // The order is passed whole as an extra, which compiles only because OrderInfoBean
                // is Serializable or Parcelable.
                Intent intent = new Intent(mActivity, LogisticInfoActivity.class);
                intent.putExtra("orderInfo", item);
                mActivity.startActivity(intent);
            }

            @Override
            public void cancelOrder(OrderListBean.OrderInfoBean item) {
                LogUtils.i(TAG, "====取消订单");
                cancelOrderAction(item);
            }

            @Override
            public void receive(OrderListBean.OrderInfoBean item) {
                LogUtils.i(TAG, "====确认收货");
                recevieAction(item);
            }

            @Override
            public void saleAfter(OrderListBean.OrderInfoBean item) {
                LogUtils.i(TAG, "====申请售后");
                Intent intent = new Intent(mActivity, ApplyRefundActivity.class);
                intent.putExtra("orderInfo", item);
                mActivity.startActivity(intent);
            }

            @Override
            public void goComment(OrderListBean.OrderInfoBean item) {

            }
        });


    }

    private void gotoApplyRefundPage(OrderListBean.OrderInfoBean item) {
    }

    private void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.smart_refresh_recycler);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Load more stays off until a response shows pageCount above the current page, so a
        // single-page list never offers it.
        refreshLayout.setEnableLoadMore(false);
    }

    private void initData() {
        mType = getArguments().getInt("type");
        requestList();
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        mPage = 1;
        // Clearing the no-more-data flag lets load more work again after an earlier last page set
        // it.
        refreshLayout.resetNoMoreData();
        requestList();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        requestList();
    }


    /**
     * Both response paths call this, because one request serves both pull-to-refresh and load
     * more. Stopping both indicators covers whichever gesture started the request.
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    private void requestList() {
        Map<String, Object> map = new HashMap<>();
        map.put("status", mType);
        map.put("page", mPage);
        map.put("size", mPageSize);
        HttpUtil.post("order", "list", map, OrderListBean.class, new HttpUtil.Responses<OrderListBean>() {
            @Override
            public void onResponse(String resultData, OrderListBean bean) {
                finishRefresh();
                if (bean != null) {
                    // Page 1 replaces the whole list, which is how a refresh drops stale orders;
                    // later pages are appended.
                    if (mPage == 1) {
                        mAdapter.setNewInstance(bean.getData());
                    } else {
                        mAdapter.addData(bean.getData());
                    }

                    // With pageCount 3: the page-1 response sets mPage to 2 and enables load more.
                    // The page-2 response sets it to 3. The page-3 response fails 3 > 3 and marks
                    // no more data.
                    if (bean.getPageCount() > mPage) {
                        mPage++;
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setNoMoreData(true);
                    }

                }
            }

            @Override
            public void onFail(int code, String message) {
                // On failure mPage is left unchanged, so the next refresh or load more asks for
                // the same page again.
                finishRefresh();
            }
        });
    }

    //确认收货
    private void recevieAction(OrderListBean.OrderInfoBean item) {
        // The request is sent only from the confirm button; dismissing the dialog any other way
        // sends nothing.
        new CommonTipDialog(getContext())
                .setTitle("确认收货")
                .setContent("您已收到货了吗？\n请确认无误后点击收货")
                .setConfirmClickListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestOrderCompleted(item.getId());
                    }
                })
                .show();
    }


    //取消订单
    private void cancelOrderAction(OrderListBean.OrderInfoBean item) {
        new CommonTipDialog(getContext())
                .setTitle("取消订单")
                .setContent("您确定要取消订单吗？")
                .setConfirmClickListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestCancelOrder(item.getId());
                    }
                })
                .show();
    }


    private void requestOrderCompleted(String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", orderId);
        HttpUtil.post("order", "completed", map, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object obj) {
                // Reloading from page 1 redraws the list with the order's new status, or drops it
                // when it no longer matches this tab's filter.
                onRefresh(refreshLayout);
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    private void requestCancelOrder(String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", orderId);
        HttpUtil.post("order", "cancel", map, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object obj) {
                // Same page-1 reload as after confirming receipt, so the cancelled order's new
                // state shows.
                onRefresh(refreshLayout);
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }


    private void requestDeleteOrder(String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", orderId);
        HttpUtil.post("order", "delete", map, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object obj) {

            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

}
