/*
 * Search screen for goods. On open it requests hot keywords, shown as tappable chips, and a
 * recommendation list shown in a two-column grid. A query typed into the field or taken from a
 * chip is trimmed, sent, and its matching goods fill a second two-column grid. changeLayout
 * switches between the hot-keyword area and the scrolling area used for results. Every request
 * goes through HttpUtil.post with the "search" module, and every failure callback is empty,
 * leaving the screen as it was.
 */
package com.valvabex.cn.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.ActivityUtils;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.CommonEmptyView;
import com.valvabex.cn.R;
import com.valvabex.cn.adapter.CommonGoodsListAdapter;
import com.valvabex.cn.bean.HotSearchBean;
import com.valvabex.cn.bean.MallGoodsListBean;
import com.valvabex.cn.utils.GridSpaceItemDecoration;

import java.util.HashMap;

/**
 * 搜索界面
 * */
public class SearchActivity extends BaseActivity {

    private LinearLayout mSearchLayout;
    private EditText mEtSearch;
    private ImageView mIvClose;
    private TextView mTvCancel;

    private LinearLayout mHotLayout;
    private FlexboxLayout mFlexbox;

    private NestedScrollView mSearchScrollView;
    private TextView mTvResult,tvLike;
    private RecyclerView mResultList,mLikeList;

    private CommonGoodsListAdapter resultAdapter;
    private CommonGoodsListAdapter likeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        initData();
    }

    private void initView() {
        mSearchLayout = findViewById(R.id.search_layout);
        mEtSearch = findViewById(R.id.et_search);
        mIvClose = findViewById(R.id.iv_close);
        mTvCancel = findViewById(R.id.tv_cancel);
        mHotLayout = findViewById(R.id.hot_layout);
        mFlexbox = findViewById(R.id.flexbox);

        mSearchScrollView = findViewById(R.id.search_scrollView);
        mTvResult = findViewById(R.id.tv_result);
        mResultList = findViewById(R.id.result_list);
        mLikeList = findViewById(R.id.like_list);
        tvLike = findViewById(R.id.tv_like);

        // Both views use the activity as their listener; onClick below tells them apart by view
        // id.
        mIvClose.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);

        initEdit();
        initResultList();
        initLikeList();
    }

    private void initFlexbox(HotSearchBean hotSearchBean){
        // A missing response or missing keyword list leaves the flexbox without any chips.
        if(hotSearchBean==null || hotSearchBean.getData()==null){
            return;
        }

        for (HotSearchBean.DataDTO searchKey : hotSearchBean.getData()) {
            // Inflating with the flexbox as parent but not attaching gives the chip the flexbox's
            // layout params, and addView then attaches it.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.search_hot_item, mFlexbox, false);
            ImageView ivHot = view.findViewById(R.id.iv_hot);
            TextView tvName = view.findViewById(R.id.tv_name);
            tvName.setText(searchKey.getText());
            // The hot marker shows only when the flag is exactly "1". A null flag hides it.
            ivHot.setVisibility("1".equals(searchKey.getHot())?View.VISIBLE:View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the chip text, moves the cursor to its end, then searches exactly as
                    // the keyboard search key would.
                    mEtSearch.setText(tvName.getText());
                    mEtSearch.setSelection(mEtSearch.getText().length());
                    search();
                }
            });
            mFlexbox.addView(view);
        }
    }

    private void initEdit(){
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE, unlike GONE, keeps the clear icon's space while the field is empty.
                mIvClose.setVisibility(s.length()==0? View.INVISIBLE:View.VISIBLE);
            }
        });

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action, so that action is consumed here and the
                // keyboard handles any other action itself.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private void search(){
        // Trimming means input of only spaces counts as empty and shows the toast without sending
        // a request.
        String search = mEtSearch.getText().toString().trim();
        if(search.length()==0){
            ToastUtil.toast(mActivity,"请输入搜索内容");
            return;
        }

        //隐藏软键盘
        ActivityUtils.hideKeyBoard(mActivity);

        //切换布局
        changeLayout(1);
        requestSearch(search);
        // Resets the scroll so a new result list starts from its top row.
        mSearchScrollView.scrollTo(0,0);
    }

    /**
     * 0 shows the hot keywords and hides the results area; any other value does the reverse.
     */
    private void changeLayout(int mod){
        if(mod==0){
            mHotLayout.setVisibility(View.VISIBLE);
            mSearchScrollView.setVisibility(View.GONE);
        }else{
            mHotLayout.setVisibility(View.GONE);
            mSearchScrollView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_close:
                // Clearing the text fires afterTextChanged, which hides this close icon again.
                mEtSearch.setText("");
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    private void initData(){
        //热门搜索关键字
        requestHotData();
        //猜你喜欢
        requestYouLike();
    }

    //初始化搜索结果列表
    private void initResultList(){
        // The spacing decoration is built for two columns, matching the grid's span count.
        mResultList.addItemDecoration(new GridSpaceItemDecoration(2, DensityUtils.dip2px(getContext(),10)));
        mResultList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        resultAdapter = new CommonGoodsListAdapter();
        mResultList.setAdapter(resultAdapter);

        CommonEmptyView commonEmptyView = new CommonEmptyView(mActivity);
        commonEmptyView.setHeight(DensityUtils.dip2px(mActivity, 200));
        commonEmptyView.setEmptyText("抱歉，没有找到商品，可以换个词搜搜");
        // The adapter shows this 200dp view in place of items whenever a search returns no goods.
        resultAdapter.setEmptyView(commonEmptyView);
    }

    //初始化推荐列表
    private void initLikeList(){
        mLikeList.addItemDecoration(new GridSpaceItemDecoration(2, DensityUtils.dip2px(getContext(),10)));
        mLikeList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        likeAdapter = new CommonGoodsListAdapter();
        mLikeList.setAdapter(likeAdapter);
    }

    /***************************************请求搜索目标数据*****************************************/

    //获取热门搜索关键字
    private void requestHotData(){
        HashMap<String,Object> map = new HashMap<>();
        HttpUtil.post("search","hotSearch", map, HotSearchBean.class, new HttpUtil.Responses<HotSearchBean>() {
            @Override
            public void onResponse(String data, HotSearchBean bean) {
                initFlexbox(bean);
            }

            @Override
            public void onFail(int code, String msg) { }
        });
    }

    //获取推荐列表
    private void requestYouLike(){
        HashMap<String,Object> map = new HashMap<>();
        // Requests a single page of up to 100 items; no further pages are fetched.
        map.put("page", "1");
        map.put("size", "100");
        HttpUtil.post("search", "recommended", map, MallGoodsListBean.class, new HttpUtil.Responses<MallGoodsListBean>() {
            @Override
            public void onResponse(String data, MallGoodsListBean bean) {
                if(bean!=null){
                    // tvLike is made visible only when the response carries a data list.
                    likeAdapter.setNewInstance(bean.getData());
                    if(bean.getData()!=null){
                        tvLike.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) { }
        });
    }

    //获取搜索结果列表
    private void requestSearch(String search){
        HashMap<String,Object> map = new HashMap<>();
        map.put("text", search);
        HttpUtil.post("search", "goods", map, MallGoodsListBean.class, new HttpUtil.Responses<MallGoodsListBean>() {
            @Override
            public void onResponse(String data, MallGoodsListBean bean) {
                // Each search replaces the previous results instead of appending to them.
                resultAdapter.setNewInstance(bean.getData());
            }

            @Override
            public void onFail(int code, String msg) { }
        });
    }

}
