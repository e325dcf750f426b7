/*
 * Lists the user's delivery addresses and also works as an address chooser. The list is fetched
 * from the server in onResume and on pull-to-refresh, so it reloads whenever the user comes back
 * from AddAddressActivity. Tapping an item returns that address to the caller under the key
 * addressInfo with RESULT_OK. The edit button opens AddAddressActivity with the item, and the
 * footer opens it with no item to add a new address.
 */
package com.valvabex.cn.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tg.component.base.BaseActivity;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.AddressInfoBean;
import com.valvabex.cn.bean.AddressInfoListBean;
import com.valvabex.cn.goods.adapter.AddressListAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 地址列表
 */
public class AddressListActivity extends BaseActivity implements OnRefreshListener {

    private TitleLayout mTitleLayout;
    private RecyclerView mAddressList;
    private SmartRefreshLayout mRefreshLayout;
    private AddressListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        initView();
        initData();
    }

    private void initView() {
        mTitleLayout = findViewById(R.id.title_layout);
        mAddressList = findViewById(R.id.address_list);
        mRefreshLayout = findViewById(R.id.smart_refresh);
        mRefreshLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is enabled; the whole list arrives in one request, so there is no
        // paging.
        mRefreshLayout.setEnableLoadMore(false);

        mAddressList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AddressListAdapter();
        mAddressList.setAdapter(mAdapter);

        // The footer is inflated without a parent and added to the adapter, so it sits after the
        // last address.
        View footerView = LayoutInflater.from(this).inflate(R.layout.item_address_list_footer, null, false);
        mAdapter.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加地址
                gotoAddressInfoPage(null);
            }
        });


        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                //选择地址
                AddressInfoBean infoBean = mAdapter.getItemOrNull(position);
                Intent intent = new Intent();
                intent.putExtra("addressInfo", infoBean);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        // Child clicks fire only for views registered here, so the edit button must be listed
        // before the listener can see it.
        mAdapter.addChildClickViewIds(R.id.address_edit);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (view.getId() == R.id.address_edit) {
                    //编辑地址
                    AddressInfoBean infoBean = mAdapter.getItemOrNull(position);
                    gotoAddressInfoPage(infoBean);
                }
            }
        });
    }

    /**
     * 跳转编辑地址页面
     */
    private void gotoAddressInfoPage(AddressInfoBean infoBean) {
        // Passing null starts AddAddressActivity in add mode; a non-null bean starts edit mode
        // with its fields filled in.
        Intent intent = new Intent(mActivity, AddAddressActivity.class);
        intent.putExtra("addressInfo", infoBean);
        startActivity(intent);
    }

    private void initData() {
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate also covers the first display and every return from
        // the add or edit screen.
        getAddressList();
    }

    /**
     * 获取地址列表
     */
    private void getAddressList() {
        Map<String, Object> params = new HashMap<>();

        HttpUtil.post("order", "getAddress", params, AddressInfoListBean.class, new HttpUtil.Responses<AddressInfoListBean>() {
            @Override
            public void onResponse(String infoDesc, AddressInfoListBean addressInfoListBean) {
                // The refresh animation is ended on both success and failure so it never stays
                // open; a null body leaves the current list as it is.
                mRefreshLayout.finishRefresh();
                if (addressInfoListBean != null)
                    mAdapter.setNewInstance(addressInfoListBean.getData());
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                mRefreshLayout.finishRefresh();
            }
        });

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        getAddressList();
    }
}
