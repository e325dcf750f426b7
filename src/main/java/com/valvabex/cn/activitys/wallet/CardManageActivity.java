/*
 * Lists the user's bound cards for management, with an entry point to add a card and a delete link
 * on each row. The list is fetched from getMyCardList in onResume and again on pull-to-refresh.
 * The onResume load covers the first show and the return from AddBankCardActivity or
 * DeleteCardActivity. Delete hands the row's card_code to DeleteCardActivity under the "code"
 * extra, and the row disappears only once the list reloads.
 */
package com.valvabex.cn.activitys.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tg.component.base.BaseActivity;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.CommonEmptyView;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.BankCardListBean;
import com.valvabex.cn.bean.CardBean;

import java.util.HashMap;
import java.util.Map;

public class CardManageActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private RecyclerView recycler;
    private SmartRefreshLayout refreshLayout;
    private BaseQuickAdapter<CardBean, BaseViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_manage);
        initView();
        setAdapter();
        // initData is not called here; onResume, which follows onCreate, does the first load.
        setOnClick();
    }

    private void setOnClick() {
        titleLayout.setPostImg(view -> {
            startActivity(new Intent(mActivity, AddBankCardActivity.class));
        });
    }

    private void initData() {
        requestCardList();
    }

    private void setAdapter() {
        adapter = new BaseQuickAdapter<CardBean, BaseViewHolder>(R.layout.card_manage_item) {
            @Override
            protected void convert(BaseViewHolder helper, CardBean item) {
                ImageView ivIcon = helper.getView(R.id.icon);
                TextView tvName = helper.getView(R.id.name);
                TextView tvCode = helper.getView(R.id.code);
                TextView tvDelete = helper.getView(R.id.delete);

                GlideUtils.loadImage(mActivity, item.getIcon(), ivIcon);
                tvName.setText(item.getCard_name());
                tvCode.setText(item.getCard_code());
                // The listener is set again on each bind so that it captures the card now shown in
                // this recycled row.
                tvDelete.setOnClickListener(view -> {
                    Intent intent = new Intent(mActivity, DeleteCardActivity.class);
                    intent.putExtra("code", item.getCard_code());
                    startActivity(intent);
                });
            }
        };

        recycler.setLayoutManager(new LinearLayoutManager(mActivity));
        recycler.setAdapter(adapter);
        CommonEmptyView emptyView = new CommonEmptyView(mActivity);
        adapter.setEmptyView(emptyView);

    }


    private void initView() {
        titleLayout = findViewById(R.id.title_layout);
        recycler = findViewById(R.id.recycler);
        refreshLayout = findViewById(R.id.smart_refresh);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestCardList();
                // Called straight after the request is sent, so the refresh indicator closes
                // before the new data arrives.
                refreshLayout.finishRefresh();
            }
        });
    }

    private void requestCardList() {
        Map<String, Object> map = new HashMap<>();
        HttpUtil.post("wallet", "getMyCardList", map, BankCardListBean.class, new HttpUtil.Responses<BankCardListBean>() {
            @Override
            public void onResponse(String resultData, BankCardListBean bean) {
                // The response data replaces the list as a whole; a failure or a null response
                // leaves the old rows shown.
                if (bean != null) {

                    adapter.setNewInstance(bean.getData());
                }
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }
}
