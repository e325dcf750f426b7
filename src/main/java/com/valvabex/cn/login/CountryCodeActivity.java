/*
 * Shows a non-refreshable list of country codes and hands the tapped entry back to the caller as
 * an activity result. start launches the screen for result with REQUEST_CODE. initView fills the
 * adapter once from CountryCodeUtil.getCountryCode. The item click puts the chosen CountryCodeBean
 * under the "data" extra, sets RESULT_OK and finishes, so the caller must check REQUEST_CODE in
 * its onActivityResult.
 */
package com.valvabex.cn.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tg.commonlibrary.util.CountryCodeBean;
import com.tg.commonlibrary.util.CountryCodeUtil;
import com.tg.component.base.BaseActivity;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;

/**
 * 区号选择
 **/
public class CountryCodeActivity extends BaseActivity {
    /**
     * Request code the caller compares in onActivityResult to recognise a result from this screen.
     */
    public static final int REQUEST_CODE = 8515;


    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CountryCodeActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private TitleLayout mTitleLayout;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<CountryCodeBean, BaseViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        initView();
    }

    private void initView() {
        mTitleLayout = findViewById(R.id.title_layout);
        smartRefreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.smart_refresh_recycler);

        // Both pull-to-refresh and load-more are switched off because the list is loaded once from
        // CountryCodeUtil, so the refresh layout only wraps the list for scrolling.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);

        mAdapter = new BaseQuickAdapter<CountryCodeBean, BaseViewHolder>(R.layout.item_country_code) {
            @Override
            protected void convert(BaseViewHolder helper, CountryCodeBean item) {
                // Each row shows the bean's name and its dialling code in two separate text views
                // from item_country_code.
                TextView tvName = (TextView) helper.findView(R.id.tv_name);
                TextView tvCode = (TextView) helper.findView(R.id.tv_code);
                tvName.setText(item.getName());
                tvCode.setText(item.getCode());
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);
        // The full list is set once here, and nothing reloads it later in this screen.
        mAdapter.setNewInstance(CountryCodeUtil.getCountryCode(mActivity));
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // getItemOrNull yields null for a position outside the list, and that null would
                // then be sent back under "data".
                CountryCodeBean item = mAdapter.getItemOrNull(position);
                Intent intent = new Intent();
                // The caller reads the selection back from the "data" extra.
                intent.putExtra("data", item);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


    }
}
