/*
 * Lets the user write a post of text plus up to nine images, then save it as a draft or publish
 * it. Image paths live in imgList, which backs a four-column grid. While fewer than nine images
 * are held, an empty string at the end stands for the add tile, and picking, deleting and dragging
 * all keep it last. onCreate must build the adapter before getDraft restores a saved draft into
 * that same list. Publishing uploads the images first, then posts the returned URLs with the text
 * and clears the stored draft on success.
 */
package com.valvabex.cn.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.ui.media.ImageShowActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lqr.imagepicker.bean.ImageItem;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.preferences.BasePreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.bean.BaseBean;
import com.tg.component.dialog.Common2Dialog;
import com.tg.component.glide.GlideUtils;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.LogUtils;
import com.tg.component.utils.StatusBarUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.DynamicDraftBean;
import com.valvabex.cn.event.UpdateDynamic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishDynamicActivity extends BaseActivity{
    private EditText content;
    private LinearLayout layout;
    private RelativeLayout lookLayout;
    private TextView lookTv;
    private View statusBar;
    private RecyclerView recycler;
    private TextView draft;
    /**
     * Image paths in grid order, handed to the adapter as its data; every change made here is
     * followed by a notify call so the grid redraws.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    private BaseQuickAdapter<String, BaseViewHolder> adapter;
    private ImageView backIv;
    private TextView publish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_dynamic);
        initView();
        setAdapter();
        setOnClick();
        // Runs after setAdapter because restoring calls adapter.notifyDataSetChanged and replaces
        // the single placeholder that setAdapter seeded.
        getDraft();
    }

    private void setOnClick() {
        backIv.setOnClickListener(v -> finish());
        lookLayout.setOnClickListener(v -> showDialog());
        publish.setOnClickListener(v -> postImg());
        draft.setOnClickListener(v -> draft());
    }

    private void getDraft() {
        // Reads the JSON stored under the same key that draft() writes and publish() empties; an
        // empty string is the default when nothing was stored.
        DynamicDraftBean dynamicDraftBean = GsonUtils.jsonToBean((String) BasePreferences.get(mActivity, "dynamicDraftBean", ""), DynamicDraftBean.class);
        if (dynamicDraftBean!=null){
            try {
                content.setText( dynamicDraftBean.getContent());
                // The image list comes back as the strings draft() saved, trailing add placeholder
                // included, so clearing and re-adding rebuilds the grid exactly as it was left.
                ArrayList arrayList = GsonUtils.jsonToBean(dynamicDraftBean.getImgs(), ArrayList.class);
                if (arrayList != null ){
                    imgList.clear();
                    imgList.addAll(arrayList);
                    adapter.notifyDataSetChanged();
                }
            }catch (Exception e) {e.printStackTrace();}
        }
    }

    private void postImg() {
            String content = this.content.getText().toString();
            // the list always holds an empty "add" placeholder, so check the first entry too
            if (TextUtils.isEmpty(content) && (imgList.size() == 0 || TextUtils.isEmpty(imgList.get(0)))) {
                ToastUtil.toast(mActivity, "请输入内容");
                return;
            }
            // The progress shown here is dismissed by the upload's onFail or by either callback in
            // publish.
            showProgress("提交中");
            // Because images always come before the add tile, an empty first entry means there are
            // no images, and the post goes out with text only.
            if (imgList.size() > 0 && !TextUtils.isEmpty(imgList.get(0))) {
                // A copy of the whole list goes to the upload call, which consumes it, so the grid
                // keeps its rows; it includes a trailing "" add tile when fewer than nine images
                // are held.
                HttpUtil.uploadImages(0, new ArrayList<>(imgList), new HttpUtil.UploadFileResponses() {
                    @Override
                    public void onResponse(String responseUrls, String s1) {
                        LogUtils.e("---------", "上传所有图片返回:" + responseUrls);
                        // The upload's returned string is passed unchanged to publish as the imgs
                        // value.
                        publish(responseUrls);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissProgress();
                    }
                });
            } else publish("");
    }

    private void draft() {
        String content = this.content.getText().toString();
        DynamicDraftBean dynamicDraftBean = new DynamicDraftBean();
        dynamicDraftBean.setContent(content);
        // Serializes imgList as it stands, add placeholder included, which is the form getDraft
        // expects to restore.
        dynamicDraftBean.setImgs(GsonUtils.beanToJson(imgList));
        BasePreferences.put(mActivity, "dynamicDraftBean", GsonUtils.beanToJson(dynamicDraftBean));
        ToastUtil.toast(mActivity,"草稿保存成功");
        dismissProgress();
        finish();
    }

    private void publish(String urlStr) {
        String content = this.content.getText().toString();
        Map<String, Object> map = new HashMap<>();
        // Blank text or an empty URL string is left out of the request rather than sent empty,
        // while status is sent as "1" on every publish.
        if (!TextUtils.isEmpty(content)) map.put("content", content);
        if (!TextUtils.isEmpty(urlStr)) map.put("imgs", urlStr);
        map.put("status", "1");

        HttpUtil.post("dynamic", "publish", map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean resultBean) {
                ToastUtil.toast(mActivity, "发布成功");
                dismissProgress();
                // Overwrites the stored draft with an empty string, the same default getDraft
                // falls back to, so the saved draft no longer holds this post.
                BasePreferences.put(PublishDynamicActivity.this.mActivity, "dynamicDraftBean", "");
                // Lets UpdateDynamic subscribers know a post was just published before this screen
                // closes.
                EventBus.getDefault().post(new UpdateDynamic());
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                dismissProgress();
            }
        });
    }

    private void showDialog() {

    }

    private void setAdapter() {
        // Seeds the add tile so a new post starts with one tappable cell.
        imgList.add("");
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_publish_img_item, imgList) {
            @Override
            protected void convert(BaseViewHolder holder, String item) {
                ImageView img = holder.getView(R.id.img);
                ImageView ivDelete = holder.getView(R.id.iv_delete);
                // Resets to the add icon first because holders are recycled; a real path then
                // replaces it through Glide.
                img.setImageResource(R.mipmap.add_img);
                if (!TextUtils.isEmpty(item)) {
                    GlideUtils.loadImage(getContext(), item, img);
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.GONE);
                }
                int dip = DensityUtils.dip2px(mActivity, 70);
                // Fits four cells across the screen width minus 70dp; e.g. on a 1080px screen at
                // density 3, 70dp is 210px, so each cell is (1080 - 210) / 4 = 217px tall.
                img.getLayoutParams().height = (DensityUtils.getScreenWidth(mActivity) - dip) / 4;
                img.setOnClickListener(v -> {
                    // Builds the preview list from non-empty paths only. With the add tile last,
                    // the holder position equals the tapped image's index there, e.g. position 2
                    // of [a, b, c, ""] opens c.
                    if (!TextUtils.isEmpty(item)) {
                        ArrayList<ImageItem> list = new ArrayList<>();
                        for (String s : imgList) {
                            if (!TextUtils.isEmpty(s)) {
                                ImageItem imageItem = new ImageItem();
                                imageItem.path = s;
                                list.add(imageItem);
                            }
                        }
                        ImageShowActivity.startActivity(getContext(), list, holder.getPosition());
                    } else {
                        addImg();
                    }
                });

                // The position is read at tap time, so it reflects any drags made since the row
                // was bound.
                ivDelete.setOnClickListener(v -> delete(holder.getPosition()));
            }
        };
        // Four columns, matching the divide-by-four used for cell height.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recycler.setAdapter(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int swipeFlags = 0;
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                // 设置禁止拖动的布局
                int layoutPosition = viewHolder.getLayoutPosition();
                // The add tile gets no movement flags, so it cannot be picked up.
                String addData = imgList.get(layoutPosition);
                if (addData.isEmpty()) {
                    return makeMovementFlags(0, 0);
                }
                // 通过标记位全方向拖动
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Refuses a drop onto the last slot while it holds the add tile, keeping images in
                // front of it; e.g. with [a, b, ""], moving a to position 2 returns false.
                if (imgList.size() <= 9 && imgList.get(imgList.size() - 1).isEmpty() && fromPosition < imgList.size() - 1 && toPosition == imgList.size() - 1) {
                    return false;
                }
                // Example: moving from 0 to 2 swaps (0,1) then (1,2), so [a, b, c] becomes [b, c,
                // a].
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(imgList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(imgList, i, i - 1);
                    }
                }
                // The swap loops above shift every entry between the two positions, so the list
                // order matches the moved item shown by the adapter.
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            // Left empty because swipeFlags is 0 and isItemViewSwipeEnabled returns false, so no
            // swipe can reach it.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            /**
             * 是否可以拖动
             * @return                      结果
             */
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            //侧滑删除
            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }
        });

        helper.attachToRecyclerView(recycler);
    }

    private void delete(int postion) {
        // Ignores a position past the end of the list, as well as the add tile, before asking for
        // confirmation.
        if (postion >= imgList.size()) {
            return;
        }
        String s = imgList.get(postion);
        if (TextUtils.isEmpty(s)) {
            return;
        }
        Common2Dialog dialog = new Common2Dialog(getContext());
        dialog.setTitle(R.string.alert);
        dialog.setMessage("确定要删除该图片吗?");
        dialog.setOkClickListener(R.string.ok, v -> {
            imgList.remove(postion);
            // Restores the add tile only when it is missing and there is room; e.g. nine images
            // and no tile, delete one, then 8 < 9 and "" is appended. If the tile is already last,
            // nothing is added.
            if (!TextUtils.isEmpty(imgList.get(imgList.size() - 1)) && imgList.size() < 9) {
                imgList.add("");
            }
            adapter.notifyDataSetChanged();
        });
        dialog.setCancelClickListener(R.string.cancel, v -> { });
        dialog.show();
    }

    private void addImg() {
        // Counts how many more images may be picked. When the last entry is the tile, size
        // includes it: 3 images plus "" gives size 4, and 10 - 4 = 6. Without the tile the count
        // is 9 - size.
        int maxImgCount = TextUtils.isEmpty(imgList.get(imgList.size() - 1)) ? 10 - imgList.size() : 9 - imgList.size();
        showCameraAndAlbumDialog(maxImgCount, false);
    }

    @Override
    protected void setImagePathCallback(List<ImageItem> images) {
        super.setImagePathCallback(images);
        if (images != null && images.size() > 0) {
            //移除最后一项""，最后添加
            if (TextUtils.isEmpty(imgList.get(imgList.size() - 1))) {
                imgList.remove(imgList.size() - 1);
            }
            for (ImageItem image : images) {
                imgList.add(image.path);
            }
            // Re-adds the tile only below nine entries; e.g. 7 images plus 2 picked makes 9, so no
            // add tile is shown.
            if (imgList.size() < 9) {
                imgList.add("");
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        layout = (LinearLayout) findViewById(R.id.layout);
        backIv = (ImageView) findViewById(R.id.back_iv);
        publish = (TextView) findViewById(R.id.publish);
        draft = (TextView) findViewById(R.id.draft);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        lookLayout = (RelativeLayout) findViewById(R.id.look_layout);
        lookTv = (TextView) findViewById(R.id.look_tv);
        // Sizes the status bar spacer to the system status bar height so the page content starts
        // below it.
        findViewById(R.id.status_bar).getLayoutParams().height = StatusBarUtil.getStatusHeight(mActivity);
        statusBar = findViewById(R.id.status_bar);
        content = (EditText) findViewById(R.id.content);

    }

}
