/*
 * Displays the comments of a goods item from a serialized GoodsCommentBean passed under
 * "commentBean"; nothing is fetched from the network. initView builds a vertical list with an
 * empty-state view. initData then adds the single bean to the adapter and turns off refresh and
 * load-more, since there is nothing to reload. Tapping a comment image opens ImageShowActivity on
 * that comment's image list at the tapped index. With no extra, the list stays empty and shows the
 * empty view.
 */
package com.valvabex.cn.goods;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.ui.media.ImageShowActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tg.component.base.BaseActivity;
import com.tg.component.views.CommonEmptyView;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.GoodsCommentBean;
import com.valvabex.cn.goods.adapter.CommentListAdapter;

import java.util.ArrayList;

public class CommentListActivity extends BaseActivity {

    private TitleLayout mTitleLayout;
    private RecyclerView recyclerView;

    private SmartRefreshLayout refreshLayout;
    private CommentListAdapter commentListAdapter;
    private GoodsCommentBean mCommentBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        initView();
        initData();
    }

    private void initView() {
        mTitleLayout = findViewById(R.id.title_layout);
        recyclerView = findViewById(R.id.smart_refresh_recycler);
        refreshLayout = findViewById(R.id.refreshLayout);
        initCommentListView();
    }

    private void initCommentListView() {
        commentListAdapter = new CommentListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(commentListAdapter);
        commentListAdapter.setEmptyView(new CommonEmptyView(mActivity));
    }

    private void initData() {
        // A missing extra yields null, and a different type here throws ClassCastException.
        mCommentBean = (GoodsCommentBean) getIntent().getSerializableExtra("commentBean");
        if(mCommentBean != null) {
            commentListAdapter.addData(mCommentBean);
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
            commentListAdapter.setOnCommentCallbackListener(new CommentListAdapter.OnCommentCallbackListener() {
                @Override
                public void onImageClick(int index, GoodsCommentBean commentBean) {
                    // The cast requires getCommentImages to return an ArrayList; any other List
                    // type throws ClassCastException when an image is tapped.
                    ImageShowActivity.startActivityString(mActivity, (ArrayList<String>) commentBean.getCommentImages(), index);
                }
            });
        }
    }

}
