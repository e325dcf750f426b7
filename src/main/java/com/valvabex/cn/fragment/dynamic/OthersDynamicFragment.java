/*
 * Shows one user's dynamic posts as a paged list that loads the next page when the user scrolls to
 * the end. Each server response appends to a list that the adapter shares, or replaces it on page
 * 1, and then decides whether more pages may be loaded. Rows show text, an image grid, like and
 * comment counts, and a popup that offers delete for the logged-in user's own posts and report for
 * everyone else's. Like events posted elsewhere update the matching row in place, and a confirmed
 * delete reloads from page 1.
 */
package com.valvabex.cn.fragment.dynamic;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.ui.media.ImageShowActivity;
import com.app.im.widget.UserAndGroupHeadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lqr.imagepicker.bean.ImageItem;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.utils.timeutil.DateUtil;
import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseFragment;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.LogUtils;
import com.tg.component.views.CommonEmptyView;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.DynamicInfoActivity;
import com.valvabex.cn.activitys.OthersDynamicActivity;
import com.valvabex.cn.activitys.SuggestionActivity;
import com.valvabex.cn.bean.DynamicBean;
import com.valvabex.cn.event.DynamicThumbsUp;
import com.valvabex.cn.event.UpdateDynamic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OthersDynamicFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private BaseQuickAdapter<DynamicBean.DataDTO, BaseViewHolder> mAdapter;
    /**
     * Backing data for mAdapter, which is built over this same list; getList and the like-event
     * handler change it in place and then call notifyDataSetChanged.
     */
    private List<DynamicBean.DataDTO> list = new ArrayList<DynamicBean.DataDTO>();
    /**
     * Page the next getList request asks for. It starts at 1, moves forward only after a response
     * says more pages exist, and onRefresh resets it to 1.
     */
    private int mPageNumber = 1;
    private int pageSize = 20;
    private String user_id;

    /**
     * user_id is kept in a field and also in the fragment arguments.
     */
    public static Fragment newInstance(String user_id) {
        OthersDynamicFragment fragment = new OthersDynamicFragment();
        fragment.user_id = user_id;
        Bundle args = new Bundle();
        args.putString("user_id", user_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_others_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Arguments take precedence over the field, so the id is still known when the system
            // recreates the fragment without calling newInstance.
            user_id = getArguments().getString("user_id");
        }
        // Order matters here: setAdapter attaches to the RecyclerView that initView finds, and the
        // adapter must exist before getList's asynchronous response calls notifyDataSetChanged.
        initView();
        setAdapter();
        getList();
        onEvent();
    }

    private void onEvent() {
        // Matches by post id and stops at the first hit. The count moves one step in the direction
        // of the new flag: for example, 5 likes become 6 when is_thumbs_up is "Y" and 4 for any
        // other value.
        subscribeEvent(DynamicThumbsUp.class, e -> {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(e.id)) {
                  list.get(i).is_thumbs_up = e.is_thumbs_up;
                    if (list.get(i).is_thumbs_up.equals("Y")) {
                        list.get(i).thumbs_up_num++;
                    } else {
                        list.get(i).thumbs_up_num--;
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        });
    }


    /**
     * Requests page mPageNumber, with pageSize posts, for user_id. The same call serves the first
     * load, load-more and onRefresh, and only mPageNumber tells them apart.
     */
    private void getList() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNumber", mPageNumber);
        map.put("pageSize", pageSize);
        map.put("user_id", user_id );
        HttpUtil.post("dynamic", "getList", map, DynamicBean.class, new HttpUtil.Responses<DynamicBean>() {
            @Override
            public void onResponse(String resultData, DynamicBean dynamicBean) {
                // Page 1 replaces the current rows instead of appending to them, which is how
                // onRefresh starts over.
                if (mPageNumber == 1) {
                    list.clear();
                }
                list.addAll(dynamicBean.data);
                mAdapter.notifyDataSetChanged();
                // For example, with pageCount 3 the response for page 1 enables load-more and
                // advances to page 2. The response for page 3 finds 3 > 3 false and disables
                // load-more, leaving mPageNumber at 3.
                if (dynamicBean.pageCount > mPageNumber) {
                    refreshLayout.setEnableLoadMore(true);
                    mPageNumber++;
                } else {
                    refreshLayout.setEnableLoadMore(false);
                }
                refreshLayout.finishLoadMore();
                setEmptyView();

            }

            @Override
            public void onFail(int code, String message) {
                refreshLayout.finishLoadMore();
                // A failed request leaves mPageNumber unchanged, so the next load-more asks for
                // the same page again.
                setEmptyView();
            }
        });
    }

    private void setEmptyView() {
        // This runs after every response, so the hasEmptyView check installs the placeholder only
        // once.
        if (mAdapter != null && !mAdapter.hasEmptyView()) {
            CommonEmptyView emptyView = new CommonEmptyView(mActivity);
            emptyView.setMarginTop(DensityUtils.dip2px(mActivity, 200));
            mAdapter.setEmptyView(emptyView);
        }
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off; the screen only loads further pages, and a full reload happens
        // only through onRefresh.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                OthersDynamicFragment.this.onLoadMore();
            }
        });
    }


    private void setAdapter() {
        mAdapter = new BaseQuickAdapter<DynamicBean.DataDTO, BaseViewHolder>(R.layout.others_dynamic_fragment_tiem, list) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, DynamicBean.DataDTO bean) {
                TextView thumbsUp = holder.getView(R.id.thumbsUp);
                // A zero count shows the word label instead of the number; the comment count
                // follows the same rule.
                thumbsUp.setText(bean.thumbs_up_num > 0 ? bean.thumbs_up_num + "" : "赞");
                TextView comments = holder.getView(R.id.comments);
                comments.setText(bean.comments_num > 0 ? bean.comments_num + "" : "评论");
                RecyclerView imgRecycler = holder.getView(R.id.imgRecycler);
                holder.setText(R.id.content, bean.content);
                holder.setText(R.id.name, bean.getShowUserName());
                UserAndGroupHeadView avatar = holder.getView(R.id.avatar);
                avatar.setOneImageUrl(AppPreferences.getOssurl(getContext()) + bean.avatar);
                holder.setText(R.id.time, DateUtil.formatString(mActivity, bean.time));
                if (!TextUtils.isEmpty(bean.imgs)) {
                    // The grid gets one column per image, up to three. For example, "a,b,c,d"
                    // gives 4 images in 3 columns and wraps to a second row. A value such as ","
                    // splits into no entries, so count is raised to 1, because GridLayoutManager
                    // needs a span count of at least 1.
                    String[] split = bean.imgs.split(",");
                    ArrayList<String> imgList = new ArrayList<>();
                    for (String s : split) {
                        imgList.add(s);
                    }
                    int count = imgList.size() < 3 ? imgList.size() : 3;
                    if (count == 0) {
                        count = 1;
                    }
                    imgRecycler.setLayoutManager(new GridLayoutManager(getContext(), count));
                    imgRecycler.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.dynamic_fragment_tiem_img, imgList) {
                        @Override
                        protected void convert(@NonNull BaseViewHolder holder, String s) {
                            ImageView img = holder.getView(R.id.img);
                            ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                            // Fewer images get taller cells: 154 dp for one image, 121 dp for two,
                            // and 88 dp for three or more.
                            if (imgList.size() == 1) {
                                layoutParams.height = DensityUtils.dip2px(getContext(), 154);
                            } else if (imgList.size() == 2) {
                                layoutParams.height = DensityUtils.dip2px(getContext(), 121);
                            } else {
                                layoutParams.height = DensityUtils.dip2px(getContext(), 88);
                            }
                            img.setLayoutParams(layoutParams);
                            GlideUtils.loadImage(getContext(), AppPreferences.getOssurl(getContext()) + s, img);
                            // Opens the viewer over all of this post's images as full URLs,
                            // starting at the tapped cell's position within the grid.
                            img.setOnClickListener(view -> {
                                ArrayList<ImageItem> imageItems = new ArrayList<>();
                                for (String ss : imgList) {
                                    ImageItem imageItem = new ImageItem();
                                    imageItem.path = AppPreferences.getOssurl(getContext()) + ss;
                                    imageItems.add(imageItem);
                                }
                                ImageShowActivity.startActivity(getContext(), imageItems, holder.getPosition());
                            });
                        }
                    });
                    imgRecycler.setVisibility(View.VISIBLE);
                } else {
                    imgRecycler.setVisibility(View.GONE);
                }
                //赞 图标
                Drawable nav_zan_img = getResources().getDrawable(R.mipmap.ic_zan);
                // The filled icon is used only when is_thumbs_up is exactly "Y"; any other value
                // shows the plain icon.
                if (bean.is_thumbs_up.equals("Y")) {
                    nav_zan_img = getResources().getDrawable(R.mipmap.ic_zan_t);
                }
                // setCompoundDrawables draws with the drawable's current bounds, so the bounds are
                // set to its minimum size first.
                nav_zan_img.setBounds(0, 0, nav_zan_img.getMinimumWidth(), nav_zan_img.getMinimumHeight());
                thumbsUp.setCompoundDrawables(nav_zan_img, null, null, null);

                ImageView more = holder.getView(R.id.more);
                // The adapter position is read at click time; showPop then turns it into an index
                // into list.
                more.setOnClickListener(view -> showPop(holder.getPosition(), view));
                holder.getView(R.id.layout).setOnClickListener(view -> {
                    DynamicInfoActivity.start(getContext(), bean);
                });
                avatar.setOnClickListener(view -> {
                    OthersDynamicActivity.start(getContext(), bean.user_id);
                });
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Reuses a shared popup layout: the share icon becomes a delete icon, the collect entry is
     * hidden, and the text entry becomes delete or report depending on who wrote the post.
     */
    private void showPop(int position, View v) {
        View itemPop = LayoutInflater.from(getContext()).inflate(R.layout.dyf_window, null);
        PopupWindow popupWindow = new PopupWindow(itemPop, DensityUtils.dip2px(getContext(), 108), DensityUtils.dip2px(getContext(), 34));
        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(v, -240, -150, Gravity.START | Gravity.TOP);
        ImageView share = (ImageView) itemPop.findViewById(R.id.share);
        share.setImageResource(R.mipmap.ic_delete);
        View collect = (View) itemPop.findViewById(R.id.collect);
        TextView report = (TextView) itemPop.findViewById(R.id.report);
        collect.setVisibility(View.GONE);
        // Subtracts the header rows to turn the adapter position into an index into list.
        DynamicBean.DataDTO bean = list.get(position - mAdapter.getHeaderLayoutCount());
        // Delete is offered only when the post's author id equals the logged-in user's id; a null
        // author falls through to report.
        if (bean != null && bean.user_id != null && bean.user_id.equals(SessionHelper.getLoginUserId())) {
            report.setText("删除");
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The UpdateDynamic event is posted as soon as delete is tapped, before the
                    // user answers the confirmation dialog.
                    EventBus.getDefault().post(new UpdateDynamic(bean.id, 1));
                    popupWindow.dismiss();
                    DynamicHttpUtil.requestDeleteDynamic(mActivity, bean.id, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs only after the server confirms the delete, and reloads from
                            // page 1 so the removed post disappears.
                            onRefresh();
                        }
                    });
                }
            });
        } else {
            report.setText("举报");
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Report hands off to SuggestionActivity with the value 1; nothing is sent
                    // from this screen.
                    SuggestionActivity.start(mActivity, 1);

                }
            });
        }
        report.setVisibility(View.VISIBLE);
    }


    /**
     * Resetting mPageNumber to 1 makes the next response clear the list before it adds page 1. The
     * method is public, so the delete callback and any holder of the fragment can trigger the
     * reload.
     */
    public void onRefresh() {
        LogUtils.e("-----", "onRefresh");
        mPageNumber = 1;
        getList();
        refreshLayout.finishRefresh();
    }

    /**
     * Requests the page that the last successful response advanced mPageNumber to.
     */
    public void onLoadMore() {
        getList();
    }
}
