/*
 * Lets the user pick one of their bound cards and hands the choice back through the event bus. The
 * list is loaded from getMyCardList on every onResume and on pull-to-refresh. One card is marked
 * through its check flag: the card passed in the "card" extra if its card_code matches, otherwise
 * the first card. Tapping a row moves the mark to it. The confirm button posts the marked card as
 * a CommonEvent with code 1 and finishes. The title bar image opens AddBankCardActivity, and a
 * card added there appears when this screen resumes.
 */
package com.valvabex.cn.activitys.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.CommonEvent;
import com.tg.component.base.BaseActivity;
import com.tg.component.glide.GlideUtils;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.CommonEmptyView;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.BankCardListBean;
import com.valvabex.cn.bean.CardBean;

import java.util.HashMap;
import java.util.Map;

public class CardListActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private Button tvOk;
    private RecyclerView recycler;
    private SmartRefreshLayout refreshLayout;
    private BaseQuickAdapter<CardBean, BaseViewHolder> adapter;
    /**
     * Card passed in by the caller; used only to decide which card starts checked.
     */
    private CardBean mCardBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list);
        initView();
        setAdapter();
        setOnClick();
        initData();
    }

    private void setOnClick() {
        titleLayout.setPostImg(view -> {
            startActivity(new Intent(mActivity, AddBankCardActivity.class));
        });
        tvOk.setOnClickListener(view -> {
            // A local that shadows the field. It takes the first card whose check is 1, and stays
            // null when the list is empty or no card is marked.
            CardBean mCardBean = null;
            for (CardBean cardBean : adapter.getData()) {
                if (cardBean.getCheck() == 1) {
                    mCardBean = cardBean;
                    break;
                }
            }
            if (mCardBean != null) {
                EventBus.getDefault().post(new CommonEvent(1, mCardBean));
                finish();
            } else {
                ToastUtil.toast(mActivity, "请先添加银行卡");
            }

        });
    }

    private void initData() {
        mCardBean = (CardBean) getIntent().getSerializableExtra("card");
        int type = getIntent().getIntExtra("type", 0);
        // Type 1 and type 2 each set a title; any other value, including the default 0, keeps the
        // layout's title.
        if (type == 1) {
            titleLayout.setTitle("选择提现卡");
        } else if (type == 2) {
            titleLayout.setTitle("选择充值卡");
        }
    }

    private void setAdapter() {
        adapter = new BaseQuickAdapter<CardBean, BaseViewHolder>(R.layout.card_item) {
            @Override
            protected void convert(BaseViewHolder helper, CardBean item) {
                ImageView ivIcon = helper.getView(R.id.icon);
                TextView tvName = helper.getView(R.id.name);
                TextView tvCode = helper.getView(R.id.code);
                ImageView check = helper.getView(R.id.check);


                GlideUtils.loadImage(mActivity, item.getIcon(), ivIcon);
                tvName.setText(item.getCard_name());
                tvCode.setText(item.getCard_code());
                check.setImageResource(item.getCheck() == 1 ? R.mipmap.ic_s_t : R.mipmap.ic_s_f);
            }
        };

        recycler.setLayoutManager(new LinearLayoutManager(mActivity));
        recycler.setAdapter(adapter);
        CommonEmptyView emptyView = new CommonEmptyView(mActivity);
        adapter.setEmptyView(emptyView);
        // Clears every card's check and sets only the tapped one, so exactly one card is marked.
        // The whole list is redrawn because the old mark may be on any row.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            for (CardBean bean : this.adapter.getData()) {
                bean.setCheck(0);
            }
            this.adapter.getData().get(position).setCheck(1);
            this.adapter.notifyDataSetChanged();
        });

    }


    private void initView() {
        titleLayout = findViewById(R.id.title_layout);
        tvOk = findViewById(R.id.tv_buy);
        recycler = findViewById(R.id.recycler);
        refreshLayout = findViewById(R.id.smart_refresh);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // finishRefresh runs right after the request is sent, so the refresh indicator
                // closes before the response arrives.
                requestCardList();
                refreshLayout.finishRefresh();
            }
        });
    }

    private void requestCardList() {
        Map<String, Object> map = new HashMap<>();
        HttpUtil.post("wallet", "getMyCardList", map, BankCardListBean.class, new HttpUtil.Responses<BankCardListBean>() {
            @Override
            public void onResponse(String resultData, BankCardListBean bean) {
                if (bean != null) {
                    // With no card passed in, the first card is checked. With one passed in, the
                    // first card whose card_code equals it is checked, and if none match, no card
                    // is checked. Each reload replaces the adapter data, so a tap made before the
                    // screen resumed is replaced by this choice.
                    if (mCardBean == null) {
                        if (bean.getData() != null && bean.getData().size() > 0) {
                            bean.getData().get(0).setCheck(1);
                        }
                    } else {
                        if (bean.getData() != null) {
                            for (int i = 0; i < bean.getData().size(); i++) {
                                if (mCardBean.getCard_code().equals(bean.getData().get(i).getCard_code())) {
                                    bean.getData().get(i).setCheck(1);
                                    break;
                                }
                            }
                        }
                    }
                    // Failures and a null response leave the current list in place.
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
        // Reloading here also covers the first show, since onResume follows onCreate.
        requestCardList();
    }
}
