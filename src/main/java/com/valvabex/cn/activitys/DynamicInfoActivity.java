/*
 * Shows one post passed in through the intent, with a header for its text, author, time, like
 * count and image grid, above a paged list of comments loaded from the "dynamic/getComment"
 * endpoint. A bottom bar and a comment dialog both feed the same like, collect and comment
 * methods. These change the shared mBean at once or after a successful request, then post EventBus
 * events so other screens can refresh, and notify the post's author. onCreate must run initView
 * and initBottomLayout before setAdapter and getComment, because the adapter, header and response
 * handlers use those views and mAdapter.
 */
package com.valvabex.cn.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.bean.EMMessage;
import com.app.im.ui.media.ImageShowActivity;
import com.app.im.util.IMChatManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lqr.imagepicker.bean.ImageItem;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tg.baselib.BaseLibConfig;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.log.network.MsgUtil;
import com.tg.baselib.utils.timeutil.DateUtil;
import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.bean.BaseBean;
import com.tg.component.dialog.Common2Dialog;
import com.tg.component.glide.GlideUtils;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.LogUtils;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.CollectionBean;
import com.valvabex.cn.bean.DynamicBean;
import com.valvabex.cn.dialog.DynamicCommentDialog;
import com.valvabex.cn.event.DynamicComment;
import com.valvabex.cn.event.DynamicThumbsUp;
import com.valvabex.cn.event.UpdateDynamic;
import com.valvabex.cn.fragment.dynamic.DynamicHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态详情
 */
public class DynamicInfoActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Puts the post under the extra key "bean". onCreate reads it back with getSerializableExtra
     * and casts it, so the post must go in as a Serializable and the key must match.
     */
    public static void start(Context context, DynamicBean.DataDTO bean) {
        Intent intent = new Intent(context, DynamicInfoActivity.class);
        intent.putExtra("bean", bean);
        context.startActivity(intent);
    }

    private TitleLayout mToolbar;
    private RecyclerView recycler;
    private DynamicBean.DataDTO mBean;
    /**
     * Backed by the shared list field, so changing list and calling notifyDataSetChanged is how
     * comment pages reach the screen.
     */
    private BaseQuickAdapter<DynamicBean.Comments.DataDTO, BaseViewHolder> mAdapter;
    private List<DynamicBean.Comments.DataDTO> list = new ArrayList<>();
    private LinearLayout layout;
    /**
     * Found from the same view id as mToolbar, so both fields point at the same view.
     */
    private TitleLayout toolbar;
    private TextView thumbsUp;
    private ImageView bottomIvThumbsUp;
    private ImageView bottomCollect;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Page to ask for on the next getComment call. It moves forward only after a response reports
     * more pages, and is set back to 1 to reload from the start.
     */
    private int pageNumber = 1;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_info);
        initView();
        // Read after initView and initBottomLayout have found the views. If the extra is missing,
        // no adapter is set and no comments are requested, but the bottom bar still gets its
        // listeners.
        mBean = (DynamicBean.DataDTO) getIntent().getSerializableExtra("bean");
        mToolbar.setTitle("详情");

        initBottomLayout();
        if (mBean != null) {
            setAdapter();
            getComment();
            // The collect and like icons take their filled state only when the matching flag is
            // exactly "Y"; null or any other value shows the empty icon.
            bottomCollect.setImageResource(mBean.is_collect_up != null && mBean.is_collect_up.equals("Y") ? R.mipmap.ic_collect_b : R.mipmap.ic_collect);
            bottomIvThumbsUp.setImageResource(mBean.is_thumbs_up != null && mBean.is_thumbs_up.equals("Y") ? R.mipmap.ic_zan_t : R.mipmap.ic_zan);
        }

        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);

    }

    private void initBottomLayout() {

        // The comment field only opens DynamicCommentDialog; the text is typed in the dialog, not
        // in this view.
        findViewById(R.id.comment_et).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });

        bottomIvThumbsUp = findViewById(R.id.thumbsUp);
        bottomCollect = findViewById(R.id.add_collect);

        bottomIvThumbsUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postThumbsUp();
            }
        });

        bottomCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the saved state: an already collected post is removed by its post id,
                // otherwise it is added.
                if (mBean.is_collect_up != null && mBean.is_collect_up.equals("Y")) {
                    requestDeleteCollect(mBean.id);
                } else {
                    postCollect();
                }
            }
        });

    }


    /**
     * Sends the post id and the current page. On success a page number of 1 replaces the list, and
     * any other page is added to its end.
     */
    private void getComment() {
        Map<String, Object> map = new HashMap<>();
        map.put("dynamic_id", mBean.id);
        map.put("pageNumber", pageNumber);
        map.put("pageSize", pageSize);
        HttpUtil.post("dynamic", "getComment", map, DynamicBean.Comments.class, new HttpUtil.Responses<DynamicBean.Comments>() {
            @Override
            public void onResponse(String resultData, DynamicBean.Comments comments) {
                // Page 1 means a first load, a pull-to-refresh, or a reload after adding or
                // deleting a comment, so old rows are dropped before the new page goes in.
                if (pageNumber == 1) {
                    list.clear();
                }
                list.addAll(comments.data);
                mAdapter.notifyDataSetChanged();
                // Stops both the refresh and the load-more indicators, whichever one started this
                // request.
                finishRefresh();

                // Example: with pageCount 3 and page 1 returned, load-more stays on and pageNumber
                // becomes 2 for onLoadMore. When page 3 returns, 3 > 3 is false, so load-more is
                // turned off.
                if (comments.pageCount > comments.pageNumber) {
                    smartRefreshLayout.setEnableLoadMore(true);
                    pageNumber++;
                } else {
                    smartRefreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onFail(int code, String message) {
                finishRefresh();
            }
        });
    }

    /**
     * Ends both indicators together because the same request serves refresh and load-more. The
     * null check covers a call made before initView has run.
     */
    private void finishRefresh() {
        if (smartRefreshLayout != null) {
            smartRefreshLayout.finishRefresh();
            smartRefreshLayout.finishLoadMore();
        }
    }

    private void initView() {
        recycler = findViewById(R.id.recycler);
        mToolbar = findViewById(R.id.toolbar);
        layout = findViewById(R.id.layout);
        toolbar = findViewById(R.id.toolbar);
        smartRefreshLayout = findViewById(R.id.srl);
    }


    private void setAdapter() {
        // Each comment row shows the author name, avatar, formatted time and text, plus a more
        // button for deleting your own comments.
        mAdapter = new BaseQuickAdapter<DynamicBean.Comments.DataDTO, BaseViewHolder>(R.layout.comment_item, list) {
            @Override
            protected void convert(BaseViewHolder holder, DynamicBean.Comments.DataDTO data) {
                if (data != null) {
                    holder.setText(R.id.name, data.getShowUserName());
                    ImageView avatar = holder.getView(R.id.avatar);
                    // An avatar that already contains "http" is used as it is. Any other value is
                    // treated as a path and prefixed with the OSS base URL from AppPreferences;
                    // the same rule is used for the header avatar and the post images.
                    if (data.avatar != null && data.avatar.contains("http")) {
                        GlideUtils.loadHeadImage(mActivity, data.avatar, avatar);
                    } else {
                        GlideUtils.loadHeadImage(mActivity, AppPreferences.getOssurl(mActivity) + data.avatar, avatar);
                    }

                    holder.setText(R.id.time, DateUtil.formatString(mActivity, data.time));
                    holder.setText(R.id.content, data.content);

                    ImageView ivMore = holder.getView(R.id.iv_more);
                    // Only the logged-in user's own comments show the more button, which is the
                    // only way to delete a comment.
                    if (data.user_id != null && data.user_id.equals(SessionHelper.getLoginUserId())) {
                        ivMore.setVisibility(View.VISIBLE);
                    } else {
                        ivMore.setVisibility(View.GONE);
                    }
                    ivMore.setOnClickListener(view -> {
                        // The layout position counts the header row, and requestDeleteComment
                        // subtracts the header count before indexing list.
                        showDeletePop(holder.getLayoutPosition(), view);
                    });
                }
            }
        };

        recycler.setLayoutManager(new LinearLayoutManager(mActivity));
        recycler.setAdapter(mAdapter);

        // The header holds the post itself. It is added as an adapter header, so it scrolls with
        // the comments and moves every comment's layout position up by one.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_info_comment_header, null, false);
        TextView content = header.findViewById(R.id.content);
        content.setText(mBean.content);
        ImageView avatar = header.findViewById(R.id.avatar);
        if (mBean.avatar != null && mBean.avatar.contains("http")) {
            GlideUtils.loadHeadImage(mActivity, mBean.avatar, avatar);
        } else {
            GlideUtils.loadHeadImage(getContext(), AppPreferences.getOssurl(mActivity) + mBean.avatar, avatar);
        }
        TextView name = header.findViewById(R.id.name);
        name.setText(mBean.getShowUserName());
        TextView time = header.findViewById(R.id.time);
        time.setText(DateUtil.formatString(mActivity, mBean.time));

        thumbsUp = header.findViewById(R.id.thumbsUp);
        // Clamps a negative like count to 0 before it is shown; postThumbsUp keeps the same floor
        // after each toggle.
        if (mBean.thumbs_up_num < 0) {
            mBean.thumbs_up_num = 0;
        }
        thumbsUp.setText(mBean.thumbs_up_num + "人赞了");
        setThumbsUpIcon();

        RecyclerView imgRecycler = header.findViewById(R.id.imgRecycler);
        //动态图片
        if (!TextUtils.isEmpty(mBean.imgs)) {
            // imgs is a comma-separated list. Entries that do not start with "http", empty ones
            // included, get the OSS base URL in front.
            String[] split = mBean.imgs.split(",");
            ArrayList<String> imgList = new ArrayList<>();

            for (String s : split) {
                if (!TextUtils.isEmpty(s) && s.startsWith("http")) {
                    imgList.add(s);
                } else {
                    imgList.add(AppPreferences.getOssurl(BaseLibConfig.getContext()) + s);
                }
            }

            // Grid columns are the image count capped at 3, for example 5 images give 3 columns
            // and 2 images give 2. A non-empty string made only of commas splits into no entries,
            // so 0 is raised to 1 because the grid needs at least one column.
            int count = imgList.size() < 3 ? imgList.size() : 3;
            if (count == 0) {
                count = 1;
            }
            imgRecycler.setLayoutManager(new GridLayoutManager(getContext(), count));

            imgRecycler.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.dynamic_fragment_tiem_img, imgList) {

                @Override
                protected void convert(BaseViewHolder holder, String s) {
                    ImageView img = holder.getView(R.id.img);
                    ViewGroup.LayoutParams layoutParams = img.getLayoutParams();

                    // Fewer images get taller cells: 154dp for one image, 121dp for two, and 88dp
                    // for three or more.
                    if (imgList.size() == 1) {
                        layoutParams.height = DensityUtils.dip2px(getContext(), 154);
                    } else if (imgList.size() == 2) {
                        layoutParams.height = DensityUtils.dip2px(getContext(), 121);
                    } else {
                        layoutParams.height = DensityUtils.dip2px(getContext(), 88);
                    }
                    img.setLayoutParams(layoutParams);

                    GlideUtils.loadImage(getContext(), s, img);

                    // Builds the viewer list from every image, not just the tapped one, and opens
                    // it at the tapped cell's position so the user can swipe through all of them.
                    img.setOnClickListener(view -> {
                        ArrayList<ImageItem> imageItems = new ArrayList<>();
                        for (String ss : imgList) {
                            ImageItem item = new ImageItem();
                            item.path = ss;
                            imageItems.add(item);
                        }
                        ImageShowActivity.startActivity(getContext(), imageItems, holder.getPosition());
                    });
                }
            });
            imgRecycler.setVisibility(View.VISIBLE);
        } else {
            imgRecycler.setVisibility(View.GONE);
        }

        ImageView more = header.findViewById(R.id.more);
        more.setOnClickListener(view -> {
            // The post's own menu; the position argument is not read by showPop.
            showPop(0, view);
        });


        mAdapter.addHeaderView(header);

    }

    /**
     * Sets the header's left icon from the like flag. setCompoundDrawables draws nothing unless
     * the drawable has bounds, so they are set to its minimum size first. Does nothing until
     * setAdapter has created the header's like label.
     */
    private void setThumbsUpIcon() {
        if (thumbsUp != null) {
            Drawable left;
            if (mBean != null && "Y".equals(mBean.is_thumbs_up)) {
                left = getResources().getDrawable(R.mipmap.ic_zan_t);

            } else {
                left = getResources().getDrawable(R.mipmap.ic_zan);
            }
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            thumbsUp.setCompoundDrawables(left, null, null, null);
        }
    }

    /**
     * Menu for the post itself in a fixed 108x34dp popup, opened up and to the left of the button.
     * The collect entry is hidden, and the report entry becomes delete for the post's author.
     */
    private void showPop(int position, View v) {

        View itemPop = LayoutInflater.from(getContext()).inflate(R.layout.dyf_window, null);

        PopupWindow popupWindow = new PopupWindow(itemPop, DensityUtils.dip2px(getContext(), 108), DensityUtils.dip2px(getContext(), 34));
        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(v, -240, -150, Gravity.START | Gravity.TOP);

        View collect = itemPop.findViewById(R.id.collect);
        TextView report = itemPop.findViewById(R.id.report);

        collect.setVisibility(View.GONE);
        if (mBean != null && mBean.user_id != null && mBean.user_id.equals(SessionHelper.getLoginUserId())) {
            report.setText("删除");
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                    // After the delete request succeeds, UpdateDynamic with the post id and 1
                    // tells other screens, and this screen closes because its post is gone.
                    DynamicHttpUtil.requestDeleteDynamic(mActivity, mBean.id, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new UpdateDynamic(mBean.id, 1));
                            finish();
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
                    // Non-authors get a report action that opens SuggestionActivity with 1.
                    SuggestionActivity.start(mActivity, 1);
                }
            });
        }
        report.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same popup layout as showPop, but its collect image becomes the delete action for
     * one comment. position is the row's adapter layout position.
     */
    private void showDeletePop(int position, View v) {
        View itemPop = LayoutInflater.from(getContext()).inflate(R.layout.dyf_window, null);

        PopupWindow popupWindow = new PopupWindow(itemPop, DensityUtils.dip2px(getContext(), 108), DensityUtils.dip2px(getContext(), 34));
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(v, -240, -150, Gravity.START | Gravity.TOP);

        ImageView collect = itemPop.findViewById(R.id.collect);

        collect.setImageResource(R.mipmap.ic_delete);
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestDeleteComment(position);
                popupWindow.dismiss();
            }
        });
    }


    /**
     * 请求删除评论
     */
    private void requestDeleteComment(int position) {

        Common2Dialog common2Dialog = new Common2Dialog(mActivity);
        common2Dialog.setTitle("提示");
        common2Dialog.setMessage("确定要删除该评论吗？");
        common2Dialog.setCancelClickListener("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        common2Dialog.setOkClickListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Converts the adapter position to a list index by removing the header count;
                    // with one header, the first comment at position 1 maps to index 0. An
                    // out-of-range index from list.get is caught below and only printed.
                    DynamicBean.Comments.DataDTO commentBean = list.get(position - mAdapter.getHeaderLayoutCount());
                    Map<String, Object> map = new HashMap<>();
                    // The comment's own id is sent under the "dynamic_id" key.
                    map.put("dynamic_id", commentBean.id);
                    HttpUtil.post("dynamic", "deleteComment", map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
                        @Override
                        public void onResponse(String resultData, BaseBean baseBean) {
                            ToastUtil.toast(mActivity, "删除成功");
                            // Reloads comments from page 1 so the deleted row goes away, then
                            // sends the author a type 4 message.
                            pageNumber = 1;
                            getComment();
                            sendDynamicMessage(4);
                            //刷新动态列表
                            EventBus.getDefault().post(new DynamicComment(mBean.id, 1));
                        }

                        @Override
                        public void onFail(int code, String message) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        common2Dialog.show();

    }

    //显示评论弹窗
    private void showCommentDialog() {
        if (mBean == null) return;
        // The dialog's like and collect callbacks go to the same methods as the bottom bar, so
        // both places keep mBean and the icons in step. collect gets the current saved state and
        // removes or adds the post from it.
        new DynamicCommentDialog(mActivity, mBean, new DynamicCommentDialog.OnPost() {
            @Override
            public void comment(String text) {
                LogUtils.e("------", "发送内容：" + text);
                postComment(text);
            }

            @Override
            public void thumbsUp() {
                postThumbsUp();
            }

            @Override
            public void collect(boolean isCollect) {
                if (isCollect) {
                    requestDeleteCollect(mBean.id);
                } else {
                    postCollect();
                }
            }

        }, 1).show();
    }


    /**
     * 评论
     */
    private void postComment(String text) {
        // The progress shown here is closed in both the success and failure callbacks.
        showProgress("提交中");
        Map<String, Object> map = new HashMap<>();
        map.put("dynamic_id", mBean.id);
        map.put("content", text);
        HttpUtil.post("dynamic", "comment", map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean commentId) {

                // Tells the post's author about the new comment with message type 3 (skipped for
                // your own post), reloads the list, and posts DynamicComment with 0 so list
                // screens can update their counts.
                sendDynamicMessage(3);
                // pageNumber is reset here so that after a comment the list reloads from page 1.
                pageNumber = 1;
                getComment();
                //刷新动态列表
                EventBus.getDefault().post(new DynamicComment(mBean.id, 0));

                dismissProgress();

                //发送im提醒
                EMMessage message = IMChatManager.createFriendCricleMessage(mBean.user_id);
                IMChatManager.sendMessage(message, false);
            }

            @Override
            public void onFail(int code, String message) {
                dismissProgress();
            }
        });


    }

    /**
     * 取消收藏
     */
    private void requestDeleteCollect(String id) {
        // The post id goes in as collect_id, and type 2 marks the saved item as a post;
        // postCollect uses the same pair.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("collect_id", id);
        map.put("type", 2);
        HttpUtil.post("collect",
                "deleteByType",
                map,
                CollectionBean.class,
                new HttpUtil.Responses<CollectionBean>() {
                    @Override
                    public void onResponse(String s, CollectionBean o) {
                        ToastUtil.toast(mActivity, "取消收藏");
                        // The local flag changes only after the server confirms, so the icon and
                        // the next tap's choice follow the server's result.
                        mBean.is_collect_up = "N";
                        bottomCollect.setImageResource(mBean.is_collect_up != null && mBean.is_collect_up.equals("Y") ? R.mipmap.ic_collect_b : R.mipmap.ic_collect);

                        dismissProgress();

                        //发送取消
                        EventBus.getDefault().post(new UpdateDynamic());

                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissProgress();
                    }
                });
    }


    /**
     * 收藏
     */
    private void postCollect() {
        // Saves a copy of the post: the first image entry as a cover, the post text as title, and
        // the whole bean as JSON in content.
        if (mBean == null) return;

        Map<String, Object> map = new HashMap<String, Object>();

        // When imgs is set, split always gives index 0 unless the string is made only of commas,
        // so length is checked before reading the first entry.
        if (mBean.imgs != null) {
            String[] split = mBean.imgs.split(",");
            if (split.length > 0) {
                map.put("img", split[0]);
            }
        }

        map.put("collect_id", mBean.id);
        map.put("type", 2);
        map.put("title", mBean.content);
        map.put("content", GsonUtils.beanToJson(mBean));
        HttpUtil.post("collect",
                "add",
                map,
                BaseBean.class,
                new HttpUtil.Responses<BaseBean>() {
                    @Override
                    public void onResponse(String s, BaseBean o) {
                        ToastUtil.toast(mActivity, "已收藏");
                        mBean.is_collect_up = "Y";
                        EventBus.getDefault().post(new UpdateDynamic());
                        bottomCollect.setImageResource(mBean.is_collect_up != null && mBean.is_collect_up.equals("Y") ? R.mipmap.ic_collect_b : R.mipmap.ic_collect);
                        dismissProgress();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissProgress();
                    }
                });

    }


    /**
     * 点赞
     */
    private void postThumbsUp() {
        // Updates the screen before the request: it flips the flag, refreshes both like icons and
        // the count, then sends the matching request. Example: an unliked post with 5 likes
        // becomes "Y" and shows 6 while "thumbsUp" is sent; tapping again gives "N", 5 and
        // "cancelThumbsUp". The local state is not rolled back when a request fails.
        if (mBean == null) return;

        if ("Y".equals(mBean.is_thumbs_up)) {
            mBean.is_thumbs_up = "N";
        } else {
            mBean.is_thumbs_up = "Y";
        }

        if (bottomIvThumbsUp != null) {
            bottomIvThumbsUp.setImageResource((mBean.is_thumbs_up.equals("Y") ? R.mipmap.ic_zan_t : R.mipmap.ic_zan));
        }

        if (mBean.is_thumbs_up.equals("Y")) {
            mBean.thumbs_up_num += 1;
            thumbsUp(mBean.id, "thumbsUp");
        } else {
            mBean.thumbs_up_num -= 1;
            thumbsUp(mBean.id, "cancelThumbsUp");
        }

        // Stops a cancel from showing a negative count when the stored count was already 0.
        if (mBean.thumbs_up_num < 0) {
            mBean.thumbs_up_num = 0;
        }
        // thumbsUp is the header label created in setAdapter, so this method assumes onCreate
        // found a post and built the header.
        thumbsUp.setText(mBean.thumbs_up_num + "人赞了");
        setThumbsUpIcon();

        // Sends the new like state so list screens can match it without reloading.
        EventBus.getDefault().post(new DynamicThumbsUp(mBean.id, mBean.is_thumbs_up));
    }


    /**
     * actionType is used directly as the endpoint name, and the success path checks it again to
     * pick message type 1 for a like or 2 for a cancel. Only a like also sends an IM message to
     * the post's author.
     */
    private void thumbsUp(String dynamic_id, String actionType) {
        Map<String, Object> map = new HashMap<>();
        map.put("dynamic_id", dynamic_id);
        HttpUtil.post("dynamic", actionType, map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean bean) {
                dismissProgress();
                if (actionType.equals("thumbsUp")) {
                    sendDynamicMessage(1);
                    //发送动态提醒
                    IMChatManager.sendMessage(IMChatManager.createFriendCricleMessage(mBean.user_id), false);

                } else {
                    sendDynamicMessage(2);
                }
            }

            @Override
            public void onFail(int code, String message) {
                dismissProgress();
            }
        });
    }

    /**
     * Notifies the post's author through MsgUtil with the action type, post id and the current
     * user's id. The author's own actions on their post send nothing.
     */
    private void sendDynamicMessage(int type) {
        if (mBean != null) {
            if (mBean.user_id.equals(IMChatManager.getMyUserId())) {
                return;
            }

            Map<String, Object> body = new HashMap<>();
            body.put("type", type); // 1、点赞 2、取消点赞 3、评论 4、删除评论
            body.put("id", mBean.id);
            body.put("onMeUid", IMChatManager.getMyUserId());


            MsgUtil.sendDynamicMessage(mBean.user_id, body);
        }

    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Going back to page 1 makes getComment clear the list before adding the new first page.
        pageNumber = 1;
        getComment();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // No page change here: getComment already moved pageNumber to the next page when the last
        // response said more pages exist, and load-more is off when none are left.
        getComment();
    }
}
