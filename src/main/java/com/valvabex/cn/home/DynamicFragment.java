/*
 * Shows a paged feed of posts in a pull-to-refresh list, with a header at the top that holds the
 * signed-in user's name, avatar and a tappable background image. onViewCreated must run its steps
 * in this order. Views are looked up first. Then the adapter and header are built, which assigns
 * avatar, background and name, and then the listeners that read avatar are attached. After that,
 * cached and fresh user info fill the header and page 1 of the feed is requested. Subscribed
 * events edit like and comment counts in the loaded items in place, and a picked image is uploaded
 * and saved as the user's background.
 */
package com.valvabex.cn.home;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.ui.media.ImageShowActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lqr.imagepicker.bean.ImageItem;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tg.baselib.BaseLibConfig;
import com.tg.baselib.event.base.DynamicMessageEvent;
import com.tg.baselib.utils.timeutil.DateUtil;
import com.tg.commonlibrary.AppConfig;
import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.base.BaseFragment;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.LogUtils;
import com.tg.component.utils.StatusBarUtil;
import com.tg.component.views.CommonEmptyView;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.DynamicInfoActivity;
import com.valvabex.cn.activitys.MainActivity;
import com.valvabex.cn.activitys.OthersDynamicActivity;
import com.valvabex.cn.activitys.PublishDynamicActivity;
import com.valvabex.cn.activitys.SuggestionActivity;
import com.valvabex.cn.bean.DynamicBean;
import com.valvabex.cn.bean.UserBean;
import com.valvabex.cn.event.DynamicComment;
import com.valvabex.cn.event.DynamicThumbsUp;
import com.valvabex.cn.event.UpdateDynamic;
import com.valvabex.cn.event.UpdateUserInfoEvent;
import com.valvabex.cn.fragment.dynamic.DynamicHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DynamicFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recycler;
    private TextView title;
    private RelativeLayout titleLayout;
    private ImageView publish;
    private BaseQuickAdapter<DynamicBean.DataDTO, BaseViewHolder> mAdapter;
    /**
     * Data handed to mAdapter. getList clears it for page 1 and appends later pages, and the event
     * handlers change its items' counters before calling notifyDataSetChanged.
     */
    private List<DynamicBean.DataDTO> list = new ArrayList<>();
    /**
     * While true, the scroll listener leaves the title bar and status bar alone; only setUseDart
     * turns it off.
     */
    private boolean isFirst = true;
    /**
     * Last status bar text mode chosen by the scroll listener: true once the header avatar has
     * scrolled to or above the screen top. setUseDart reapplies it.
     */
    private boolean useDart = false;

    private ImageView avatar;
    private ImageView background;
    private TextView name;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dynamic_fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setAdapter();
        setListener();
        // initData relies on avatar having been assigned by addHeaderView inside setAdapter; if it
        // were still null, setUserInfo would skip the header entirely.
        initData();
        getList();
        onEvent();
    }

    private void initData() {
        // Cached JSON fills the header at once, and requestUserInfo then overwrites it with the
        // server copy if the request succeeds.
        String json = UserPreferences.getUserInfo();
        if (!TextUtils.isEmpty(json)) {
            UserBean userBean = GsonUtils.jsonToBean(json, UserBean.class);
            setUserInfo(userBean);
        }
        requestUserInfo();
    }

    private void onEvent() {
        subscribeEvent(UpdateDynamic.class, event -> {
            // Only a type 1 event with an id removes one item locally. Any other event reloads
            // through getList, starting again from page 1.
            if (event.dynamicId == null || event.type != 1) {
                mPageNumber = 1;
                getList();
                return;
            }
            // Finds the first loaded item with the event's id; if the post is not in the adapter,
            // nothing changes.
            DynamicBean.DataDTO d = null;
            for (DynamicBean.DataDTO datum : mAdapter.getData()) {
                if (datum.id.equals(event.dynamicId)) {
                    d = datum;
                    break;
                }
            }
            if (d == null) return;
            if (mAdapter != null) {
                mAdapter.remove(d);
                mAdapter.notifyDataSetChanged();
            }

        });
        // Copies the event's like flag onto the matching item and moves its count by one: "Y"
        // adds, any other value subtracts. The count is clamped at 0, so an unlike arriving on a
        // count of 0 leaves 0. Only the first matching item is touched.
        subscribeEvent(DynamicThumbsUp.class, event -> {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(event.id)) {
                    list.get(i).is_thumbs_up = event.is_thumbs_up;
                    if (list.get(i).is_thumbs_up.equals("Y")) {
                        list.get(i).thumbs_up_num++;
                    } else {
                        list.get(i).thumbs_up_num--;
                    }
                    if (list.get(i).thumbs_up_num < 0)
                        list.get(i).thumbs_up_num = 0;
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }

        });
        // Type 0 adds one comment and type 1 removes one; other types leave the count as is, but
        // the list is still redrawn. The count never goes below 0.
        subscribeEvent(DynamicComment.class, event -> {
            for (int i = 0; i < list.size(); i++) {

                if (list.get(i).id.equals(event.id)) {
                    if (event.type == 0) {
                        list.get(i).comments_num++;
                    } else if (event.type == 1) {
                        list.get(i).comments_num--;
                    }
                    if (list.get(i).comments_num < 0)
                        list.get(i).comments_num = 0;
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }

        });

        // Only the info-update event type triggers a new fetch of the header data.
        subscribeEvent(UpdateUserInfoEvent.class, event -> {
            if (event.getType() == UpdateUserInfoEvent.TYPE_UPDATE_INFO) {
                requestUserInfo();
            }
        });
        subscribeEvent(DynamicMessageEvent.class,event -> {
            try{
                // The message is JSON carrying id and type. Types 1 and 2 add or subtract a like,
                // and types 3 and 4 add or subtract a comment. A missing type reads as 0 and
                // changes no counter. Both counters are clamped at 0 afterwards, and a parse
                // failure is caught and printed, leaving list unchanged.
                JSONObject json=new JSONObject(event.getMessage());
                String id=json.optString("id");
                int type=json.optInt("type");
                for (int i = 0; i < list.size(); i++) {
                    DynamicBean.DataDTO dataDTO = list.get(i);
                    if (dataDTO.id.equals(id)) {
                        if (type==1) {
                            dataDTO.thumbs_up_num++;
                        } else if (type==2) {
                            dataDTO.thumbs_up_num--;
                        }else if (type==3) {
                            dataDTO.comments_num++;
                        }else if (type==4) {
                            dataDTO.comments_num--;
                        }
                        if (list.get(i).thumbs_up_num < 0)
                            list.get(i).thumbs_up_num = 0;
                        if (list.get(i).comments_num < 0)
                            list.get(i).comments_num = 0;
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    private void requestUserInfo() {
        // Sends no parameters and passes the parsed user to setUserInfo; onFail does nothing, so
        // the header keeps whatever it already shows.
        HttpUtil.post("user", "getUserInfo", new ArrayMap<>(), UserBean.class, new HttpUtil.Responses<UserBean>() {
            @Override
            public void onResponse(String resultData, UserBean userBean) {
                setUserInfo(userBean);
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    private void setUserInfo(UserBean userBean) {
        // Skips a null user and also the case where the header views have not been created yet.
        if (userBean != null && avatar != null) {
            name.setText(userBean.getShowName());
            // The avatar value is always treated as a path under the OSS base URL.
            GlideUtils.loadHeadImage(mActivity, AppPreferences.getOssurl(mActivity) + userBean.getAvatar(), avatar);
            // The VIP frame needs both a positive vip level and the app-wide flag; otherwise the
            // foreground is cleared so a frame from an earlier load disappears.
            if (userBean.getVip() > 0 && AppConfig.SHOW_USER_VIP) {
                avatar.setForeground(getContext().getDrawable(R.mipmap.ic_vip_head_bg));
            } else {
                avatar.setForeground(null);
            }
            // The background is only replaced when non-empty; values containing "http" are loaded
            // as they are, others get the OSS base URL prefix.
            if(!TextUtils.isEmpty(userBean.getBackground())){
                GlideUtils.loadImage(mActivity, userBean.getBackground().contains("http") ? userBean.getBackground() : AppPreferences.getOssurl(mActivity) + userBean.getBackground(), background);
            }
        }
    }

    /**
     * 动态 我的动态
     */
    private int mPageNumber = 1;
    /**
     * mPageNumber is the page the next getList call will fetch, 20 items per page.
     */
    private int mPageSize = 20;

    private void getList() {
        Map<String, Object> m = new HashMap<>();
        m.put("pageNumber", mPageNumber);
        m.put("pageSize", mPageSize);
        HttpUtil.post("dynamic", "getList", m, DynamicBean.class, new HttpUtil.Responses<DynamicBean>() {
            @Override
            public void onResponse(String resultData, DynamicBean dynamicBean) {
                if (dynamicBean != null) {
                    // Page 1 replaces the whole list; any later page is appended to it.
                    if (mPageNumber == 1) {
                        list.clear();
                    }
                    list.addAll(dynamicBean.data);
                    mAdapter.notifyDataSetChanged();
                    // Example: pageCount 3 after loading page 1 turns load-more on and sets
                    // mPageNumber to 2. After page 3 loads, load-more turns off and mPageNumber
                    // stays 3, so only onRefresh or an UpdateDynamic reload resets it to 1.
                    if (dynamicBean.pageCount > mPageNumber) {
                        smartRefreshLayout.setEnableLoadMore(true);
                        mPageNumber++;
                    } else {
                        smartRefreshLayout.setEnableLoadMore(false);
                    }
                }
                // Runs after both success and failure, so the empty view is in place whenever the
                // list ends up empty.
                setEmptyView();
            }

            @Override
            public void onFail(int code, String msg) {
                setEmptyView();
            }
        });
    }

    private void setEmptyView() {
        // The hasEmptyView check installs the view once instead of building a new one on every
        // response.
        if (mAdapter == null || mAdapter.hasEmptyView()) return;
        CommonEmptyView emptyView = new CommonEmptyView(mActivity);
        emptyView.setMarginTop(DensityUtils.dip2px(mActivity, 200));
        mAdapter.setEmptyView(emptyView);
    }

    private void setListener() {
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getLocationOnScreen fills the avatar's screen position. A y at or below 0 means
                // the header has scrolled under the top edge.
                int[] locations = new int[2];
                avatar.getLocationOnScreen(locations);
                int y = locations[1];//获取组件当前位置的纵坐标
                LogUtils.e("----------","avatar:"+dy);
                if (!isFirst) {
                    // Once the avatar reaches the top, dark title text and icon tint are shown on
                    // an opaque light bar; otherwise white text sits on a transparent bar over the
                    // header image.
                    if (y<=0) {
                        title.setTextColor(Color.parseColor("#000721"));
                        publish.setImageTintList(ColorStateList.valueOf(Color.parseColor("#000721")));
                        titleLayout.setBackgroundColor(Color.parseColor("#F6F6F6"));
                        useDart = true;
                    } else {
                        title.setTextColor(Color.parseColor("#ffffffff"));
                        publish.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffffff")));
                        titleLayout.setBackgroundColor(Color.parseColor("#00000000"));
                        useDart = false;
                    }
                    // The status bar text mode follows the same choice, stored in useDart.
                    StatusBarUtil.setStatusTextColor(useDart, getActivity());
                }
            }
        });
        publish.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), PublishDynamicActivity.class));
        });
    }

    /**
     * Public entry that turns on the scroll-driven recoloring and reapplies the last stored status
     * bar text mode at once.
     */
    public void setUseDart() {
        isFirst = false;
        StatusBarUtil.setStatusTextColor(useDart, getActivity());
    }

    private void setAdapter() {
        mAdapter = new BaseQuickAdapter<DynamicBean.DataDTO, BaseViewHolder>(R.layout.dynamic_fragment_tiem, list) {
            @Override
            protected void convert(BaseViewHolder holder, DynamicBean.DataDTO bean) {
                TextView praise = holder.getView(R.id.thumbsUp);
                // Counts are shown only when positive; at 0 the fixed label text is shown instead.
                praise.setText(bean.thumbs_up_num > 0 ? bean.thumbs_up_num + "" : "赞");
                TextView Comments = holder.getView(R.id.comments);
                Comments.setText(bean.comments_num > 0 ? bean.comments_num + "" : "评论");
                RecyclerView imgRecycler = holder.getView(R.id.imgRecycler);
                TextView content = holder.getView(R.id.content);
                content.setText(bean.content);
                // Empty content collapses the text view to zero height so it leaves no blank line.
                if (!TextUtils.isEmpty(bean.content)) {
                    content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    content.getLayoutParams().height = 0;
                }
                holder.setText(R.id.name, bean.getShowUserName());
                ImageView head = holder.getView(R.id.avatar);
                GlideUtils.loadHeadImage(getContext(), AppPreferences.getOssurl(BaseLibConfig.getContext()) + bean.avatar, head);
                holder.setText(R.id.time, DateUtil.formatString(mActivity, bean.time));

                // imgs is a comma-separated list. Entries starting with "http" are used as they
                // are, and all others, even empty ones, get the OSS base URL prefix.
                if (!TextUtils.isEmpty(bean.imgs)) {
                    String[] split = bean.imgs.split(",");
                    ArrayList<String> imgList = new ArrayList<>();
                    for (String url : split) {
                        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                            imgList.add(url);
                        } else {
                            imgList.add(AppPreferences.getOssurl(BaseLibConfig.getContext()) + url);
                        }
                    }
                    // Columns are min(count, 3) but never 0: 1 image gives 1 column, 2 gives 2,
                    // and 5 gives 3 columns over two rows.
                    int length = imgList.size() < 3 ? imgList.size() : 3;
                    if (length == 0) length = 1;
                    imgRecycler.setLayoutManager(new GridLayoutManager(getContext(), length));
                    imgRecycler.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.dynamic_fragment_tiem_img, imgList) {
                        @Override
                        protected void convert(BaseViewHolder holder, String s) {
                            ImageView img = holder.getView(R.id.img);
                            ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                            // Cell height depends on the total image count: 154 dp for one, 121 dp
                            // for two, 88 dp for three or more.
                            if (imgList.size() == 1) {
                                layoutParams.height = DensityUtils.dip2px(getContext(), 154);
                            } else if (imgList.size() == 2) {
                                layoutParams.height = DensityUtils.dip2px(getContext(), 121);
                            } else {
                                layoutParams.height = DensityUtils.dip2px(getContext(), 88);
                            }
                            img.setLayoutParams(layoutParams);
                            GlideUtils.loadImage(getContext(), s, img);
                            // Builds the viewer list from every image of the post and opens it at
                            // the tapped cell's position.
                            img.setOnClickListener(v -> {
                                ArrayList<ImageItem> items = new ArrayList<>();
                                for (String itemImgUrl : imgList) {
                                    ImageItem item = new ImageItem();
                                    item.path = itemImgUrl;
                                    items.add(item);
                                }
                                ImageShowActivity.startActivity(getContext(), items, holder.getPosition());
                            });
                        }
                    });
                    imgRecycler.setVisibility(View.VISIBLE);
                } else {
                    imgRecycler.setVisibility(View.GONE);
                }


                // The filled icon is used when is_thumbs_up is "Y". setBounds is needed because
                // setCompoundDrawables draws with the drawable's existing bounds.
                Drawable zanImg = getResources().getDrawable(R.mipmap.ic_zan);
                if (bean.is_thumbs_up.equals("Y")) {
                    zanImg = getResources().getDrawable(R.mipmap.ic_zan_t);
                }
                zanImg.setBounds(0, 0, zanImg.getMinimumWidth(), zanImg.getMinimumHeight());
                praise.setCompoundDrawables(zanImg, null, null, null);

                ImageView more = holder.getView(R.id.more);

                // The holder position counts the header row; showPop subtracts the header count to
                // reach the list index.
                more.setOnClickListener(v -> {
                    showPop(holder.getPosition(), v);
                });
                holder.getView(R.id.layout).setOnClickListener(v -> {
                    DynamicInfoActivity.start(getContext(), bean);
                });
                head.setOnClickListener(v -> {
                    OthersDynamicActivity.start(getContext(), bean.user_id);
                });
            }
        };
        // Header and footer are added after the adapter is attached to the recycler.
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(mAdapter);
        addHeaderView();
        // A blank 80 dp footer is added only once and keeps the last post clear of the screen
        // bottom.
        if (!mAdapter.hasFooterLayout()) {
            TextView footerView = new TextView(getContext());
            footerView.setHeight(DensityUtils.dip2px(mActivity, 80));
            mAdapter.addFooterView(footerView);
        }
    }

    private void addHeaderView() {
        // Assigns avatar, background and name here, which setUserInfo and the scroll listener both
        // depend on.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.layout_dynamic_header, null, false);
        avatar = header.findViewById(R.id.avatar);
        background = header.findViewById(R.id.background);
        name = header.findViewById(R.id.name);
        background.setOnClickListener(v -> selectBg());

        // Keeps the header visible while the empty view is shown.
        mAdapter.setHeaderWithEmptyEnable(true);
        mAdapter.addHeaderView(header);
    }

    private void selectBg() {
        // Only a MainActivity host can show the camera/album dialog; with any other host a tap
        // does nothing.
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).showCameraAndAlbumDialog(1, true);
        }
    }

    private void showPop(int position, View v) {
        View itemPop = LayoutInflater.from(getContext()).inflate(R.layout.dyf_window, null);
        // The popup is 108×34 dp, placed at a pixel offset of -240, -150 from the more button. The
        // ColorDrawable background together with setOutsideTouchable lets a tap outside dismiss
        // it.
        PopupWindow popupWindow = new PopupWindow(itemPop, DensityUtils.dip2px(getContext(), 108), DensityUtils.dip2px(getContext(), 34));
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(v, -240, -150, Gravity.START | Gravity.TOP);
        View collect = itemPop.findViewById(R.id.collect);
        TextView itemView = itemPop.findViewById(R.id.report);
        collect.setVisibility(View.GONE);
        // Adapter position minus header rows gives the list index: with one header, position 3
        // maps to list.get(2).
        DynamicBean.DataDTO bean = list.get(position - mAdapter.getHeaderLayoutCount());
        // On the user's own post (user_id equals the login id) the single action deletes it; on
        // anyone else's post it reports it.
        if (bean != null && bean.user_id != null && bean.user_id.equals(SessionHelper.getLoginUserId())) {
            itemView.setText("删除");
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The listener passed to requestDeleteDynamic removes this post from the
                    // adapter when that helper calls it.
                    DynamicHttpUtil.requestDeleteDynamic(mActivity, bean.id, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAdapter.remove(bean);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        } else {
            itemView.setText("举报");
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Reporting opens SuggestionActivity with argument 1; the post id is not
                    // passed along.
                    SuggestionActivity.start(mActivity, 1);
                }
            });
        }

        itemView.setVisibility(View.VISIBLE);
    }

    private void initView() {
        smartRefreshLayout = findViewById(R.id.srl);
        recycler = findViewById(R.id.recycler);
        title = findViewById(R.id.title);
        titleLayout = findViewById(R.id.title_layout);
        publish = findViewById(R.id.publish);
        // Load-more stays off until a getList response reports more pages.
        smartRefreshLayout.setEnableLoadMore(false);
        View statusBar = findViewById(R.id.status_bar);
        // The status bar spacer is sized to the status bar height so the title layout sits below
        // it.
        statusBar.getLayoutParams().height = StatusBarUtil.getStatusHeight(mActivity);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Restarting from page 1 makes the response replace the list instead of appending to it.
        mPageNumber = 1;
        getList();
        // finishRefresh is called right after getList, not from its response callback.
        refreshLayout.finishRefresh();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // mPageNumber was already advanced by the previous response, so this call fetches the next
        // page.
        getList();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For request code 12, only the first returned image is uploaded as the background;
            // any others are ignored.
            case 12:
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images != null && images.size() > 0) {
                        String path = images.get(0).path;
                        uploadFile(path);
                    }
                }
                break;
        }
    }


    private void uploadFile(String path) {
        // Runs in three steps: upload the file with kind 1, save the returned fileId as the user's
        // background through setUserInfo, then reload user info to redraw the header. Either
        // onFail does nothing, so the old background stays.
        HttpUtil.uploadFile(1, path, new HttpUtil.UploadFileResponses() {
            @Override
            public void onResponse(String fileId, String url) {
                Map<String, Object> map = new ArrayMap<>();
                map.put("background", fileId);
                HttpUtil.post("user", "setUserInfo", map, UserBean.class, new HttpUtil.Responses<UserBean>() {
                    @Override
                    public void onResponse(String resultData, UserBean userBean) {
                        requestUserInfo();
                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * Same path as onActivityResult for callers that hand over picked images directly: only the
     * first image is used, and a null or empty list is ignored.
     */
    public void setImagePathCallback(List<ImageItem> imgList) {
        if (imgList != null && imgList.size() > 0) {
            String path = imgList.get(0).path;
            uploadFile(path);
        }
    }

}
