/*
 * Lists the user's collected items in a paged list with pull-to-refresh and load-more, filtered by
 * the type given at creation. newInstance fixes the type, and onViewCreated restores it. initView
 * then hooks the refresh layout and starts an automatic refresh, and setAdapter builds the row
 * adapter. Refresh and load-more set pageNumber and call get, which posts collect/getList; its
 * reply clears the list when on page 1, appends the page, and switches load-more on or off. A tap
 * opens a detail screen chosen by the row's type; a long press asks before deleting, and a delete
 * that succeeds reloads from page 1.
 */
package com.valvabex.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.bean.MessageType;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tg.baselib.utils.timeutil.DateTimeUtils;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseFragment;
import com.tg.component.dialog.Common2Dialog;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.CommonEmptyView;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.DynamicInfoActivity;
import com.valvabex.cn.activitys.user.MyCollectionMsgDetailActivity;
import com.valvabex.cn.bean.CollectionBean;
import com.valvabex.cn.bean.DynamicBean;
import com.valvabex.cn.goods.GoodsDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Sent to the server as the type parameter; it stays 0 unless it is set through newInstance or
     * the arguments.
     */
    private int type = 0;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private BaseQuickAdapter<CollectionBean.DataDTO, BaseViewHolder> adapter;
    private List<CollectionBean.DataDTO> list = new ArrayList<>();

    /**
     * The type is set on the field and also stored in the arguments, so a fragment recreated by the
     * system keeps its type.
     */
    public static Fragment newInstance(int type) {
        MyCollectionFragment collectionFragment = new MyCollectionFragment();
        collectionFragment.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        collectionFragment.setArguments(args);
        return collectionFragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.my_collection_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Falls back to the field's current value when the key is missing.
            type = getArguments().getInt("type", type);
        }
        // The adapter must exist before any list reply arrives, since the reply handler and
        // setEmptyView both use it.
        initView();
        setAdapter();
    }

    /**
     * Page to request next; page 1 means a fresh load that replaces the list.
     */
    private int pageNumber = 1;
    private int pageSize = 20;

    private void get() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("pageNumber", pageNumber);
        map.put("pageSize", pageSize);
        HttpUtil.post("collect", "getList", map, CollectionBean.class, new HttpUtil.Responses<CollectionBean>() {
            @Override
            public void onResponse(String resultData, CollectionBean bean) {
                if (bean != null) {
                    // Page 1 replaces the list; any later page is appended.
                    if (pageNumber == 1) list.clear();
                    // Load-more is turned off once the reply's page number reaches pageCount; e.g.
                    // pageCount 3 with pageNumber 3 turns it off, while pageNumber 2 keeps it on.
                    if (bean.pageCount <= bean.pageNumber) {
                        smartRefreshLayout.setEnableLoadMore(false);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(true);
                    }
                    list.addAll(bean.data);
                    adapter.notifyDataSetChanged();
                }
                // Runs after a null bean as well as after data, so the empty view is installed on
                // the first reply of either kind.
                setEmptyView();
            }

            @Override
            public void onFail(int code, String message) {
                setEmptyView();
            }
        });
    }

    /**
     * Builds the empty view only on the first call; later calls find it present and do nothing.
     */
    private void setEmptyView() {
        if (!adapter.hasEmptyView()) {
            CommonEmptyView emptyView = new CommonEmptyView(mActivity);
            adapter.setEmptyView(emptyView);
        }
    }

    private void setAdapter() {
        adapter = new BaseQuickAdapter<CollectionBean.DataDTO, BaseViewHolder>(R.layout.my_collection_item, list) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, CollectionBean.DataDTO bean) {
                BaseViewHolder baseViewHolder = holder;
                ImageView ivImg = baseViewHolder.getView(R.id.img);
                holder.setText(R.id.title, bean.title);
                ImageView videoIcon = baseViewHolder.getView(R.id.video_icon);
                // Rows are recycled, so both views are reset before each type branch hides or
                // fills the image.
                videoIcon.setVisibility(View.GONE);
                ivImg.setVisibility(View.VISIBLE);
                // Type 1 is goods, 2 a post and 3 a saved chat message; any other type gets only
                // its title and time.
                switch (bean.type) {
                    case "1":
                        holder.setText(R.id.type, "商品");
                        if (!TextUtils.isEmpty(bean.img))
                            GlideUtils.loadImage(mActivity, bean.img, ivImg);
                        else ivImg.setVisibility(View.INVISIBLE);
                        break;
                    case "2":
                        holder.setText(R.id.type, "动态");
                        if (!TextUtils.isEmpty(bean.img)) {
                            // A value holding http is loaded as given; otherwise it is a path and
                            // gets the OSS base URL from preferences in front, e.g. base plus
                            // a/b.jpg.
                            if (bean.img.contains("http")) {
                                GlideUtils.loadImage(mActivity, bean.img, ivImg);
                            } else {
                                GlideUtils.loadImage(mActivity, AppPreferences.getOssurl(mActivity) + bean.img, ivImg);
                            }
                        } else ivImg.setVisibility(View.INVISIBLE);
                        break;
                    case "3":
                        // Here content is JSON whose content and messageType entries pick the
                        // thumbnail: image and video messages load their content under the OSS
                        // base URL, video also shows the play icon, and text or any other type
                        // hides the image.
                        Map<String, Object> map = GsonUtils.jsonToBean(bean.content, Map.class);
                        if (map != null) {
                            String content = (String) map.get("content");
                            String messageTypeStr = (String) map.get("messageType");
                            MessageType messageType = MessageType.format(messageTypeStr);
                            if (messageType != null) {
                                if (messageType == MessageType.IMAGE) {
                                    GlideUtils.loadImage(mActivity, AppPreferences.getOssurl(mActivity) + content, ivImg);
                                } else if (messageType == MessageType.VIDEO) {
                                    GlideUtils.loadImage(mActivity, AppPreferences.getOssurl(mActivity) + content, ivImg);
                                    videoIcon.setVisibility(View.VISIBLE);
                                } else if (messageType == MessageType.TEXT) {
                                    ivImg.setVisibility(View.INVISIBLE);
                                } else {
                                    ivImg.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                ivImg.setVisibility(View.INVISIBLE);
                            }
                        }
                        holder.setText(R.id.type, "聊天记录");
                        break;
                }
                try {
                    // time is parsed as a long; if it is not numeric the exception is caught and
                    // the time text is not set.
                    holder.setText(R.id.time, DateTimeUtils.formatDefault(new Long(bean.time)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(adapter);
        // Taps branch on the row type: goods open the goods detail with collect_id as spuId, posts
        // parse content back into a DynamicBean.DataDTO, and chat messages pass content, title and
        // collect_id to the message detail screen.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            switch (list.get(position).type) {
                case "1":
                    Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("spuId", list.get(position).collect_id);
                    startActivity(intent);
                    break;
                case "2":
                    try {
                        DynamicBean.DataDTO dynamicBean = GsonUtils.jsonToBean(list.get(position).content, DynamicBean.DataDTO.class);
                        // Every row in this list is a collection, so the post is flagged as
                        // collected before it opens.
                        dynamicBean.is_collect_up = "Y";
                        DynamicInfoActivity.start(mActivity, dynamicBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "3":
                    try {
                        MyCollectionMsgDetailActivity.start(mActivity, list.get(position).content, list.get(position).title, list.get(position).collect_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        });
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                CollectionBean.DataDTO dataDTO = list.get(position);
                // Only opens a confirmation dialog; nothing is deleted until the user confirms.
                delelteCollect(dataDTO);
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    private void delelteCollect(CollectionBean.DataDTO dataDTO) {
        Common2Dialog common2Dialog = new Common2Dialog(mActivity);
        common2Dialog.show();
        common2Dialog.setTitle("提示");
        common2Dialog.setMessage("您确定要删除该条收藏吗？");
        common2Dialog.setCancelClickListener("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        common2Dialog.setOkClickListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the collection record's id; collect_id names the collected item
                // itself, e.g. the spuId for goods.
                requestDeleteCollect(dataDTO.id);
            }
        });
    }


    private void initView() {
        smartRefreshLayout = findViewById(R.id.srl);
        recyclerView = findViewById(R.id.recycler);

        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        // Starts a refresh at once, which calls onRefresh and so loads page 1.
        smartRefreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Reset so that get's reply replaces the list instead of appending to it.
        pageNumber = 1;
        get();
        // Ends the refresh animation at once; the request itself completes later in its callback.
        refreshLayout.finishRefresh();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Advanced before the request is sent, so get asks for the next page.
        pageNumber++;
        get();
        refreshLayout.finishLoadMore();
    }

    private void requestDeleteCollect(String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        // The reply body is ignored: any delete that succeeds reloads from page 1 so the removed
        // item drops out, and a failure changes nothing.
        HttpUtil.post("collect", "delete", map, CollectionBean.class, new HttpUtil.Responses<CollectionBean>() {
            @Override
            public void onResponse(String resultData, CollectionBean bean) {
                pageNumber = 1;
                get();
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }
}
