/*
 * A deprecated menu that lays out action names in a grid popup next to an anchor view and maps
 * each tapped name to one method of OnItemActionClickListener. Calls must come in order. First a
 * context, through the constructor or setContext, which also caches the display size. Then
 * setAnchorView and setItemData. Then show, which throws if either of those is missing. Each show
 * inflates a new layout, rebinds the one reused adapter, measures the content, and places the
 * popup left or right of and above or below the anchor. Inside IMChatActivity it also keeps clear
 * of the chat input area.
 */
package com.app.im.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.intenface.OnItemActionClickListener;
import com.app.im.ui.conversation.IMChatActivity;
import com.app.im.ui.conversation.IMChatFragment;
import com.tg.component.utils.DensityUtils;

import java.util.List;

@Deprecated
public class ChatMenuPopup {
    /**
     * 最大横跨数量
     */
    private static final int MAX_SPAN_COUNT = 5;
    /**
     * Tag
     */
    private static final String TAG = "===" + ChatMenuPopup.class.getSimpleName() + "===";
    /**
     * item 事件回调
     */
    public OnItemActionClickListener actionClickListener;
    /**
     * 当前的上下文
     */
    private Context mContext;
    /**
     * 布局
     */
    private View mView;
    /**
     * popupwindow
     */
    private PopupWindow mPopupWindow;
    /**
     * 当前的Adpater
     */
    private ListAdapter adapter;
    /**
     * popupwindow显示的数据
     */
    private List<String> mList;
    /**
     * 设备的宽度
     */
    private int mDeviceWidth;
    /**
     * 设备的高度
     */
    private int mDeviceHeight;
    private boolean mModal = true;
    /**
     * popupwindow的动画样式
     */
    private int mPopAnimStyle;
    /**
     * popupwindow的初始宽度
     */
    private int mPopupWindowWidth;
    /**
     * popupwindow的初始高度
     */
    private int mPopupWindowHeight;
    /**
     * 锚点的View
     */
    private View mAnchorView;

    /**
     * 构造方法
     */
    public ChatMenuPopup(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        this.mContext = context;
        setHeightWidth();
    }

    /**
     * Leaves mContext null; setContext must be called before show, which inflates the layout with
     * it.
     */
    public ChatMenuPopup() {
        super();
    }

    /**
     * 设置上下文
     */
    public void setContext(Context context) {
        this.mContext = context;
        // Refreshes the cached display size for the new context.
        setHeightWidth();
    }

    /**
     * 设置锚点View
     */
    public void setAnchorView(View anchor) {
        mAnchorView = anchor;
    }

    /**
     * 设置一个List 显示的数据
     */
    public void setItemData(List<String> list) {
        this.mList = list;
    }

    /**
     * 设置动画的样式
     */
    public void setPopAnimStyle(int style) {
        this.mPopAnimStyle = style;
    }

    /**
     * 设置Popupwindow 的宽度
     */
    public void setPopupWindowWidth(int width) {
        this.mPopupWindowWidth = width;
    }

    /**
     * 设置popupwindow 的高度
     */
    public void setPopupWindowHeight(int height) {
        mPopupWindowHeight = height;
    }

    /**
     * 检查popupwindow 是否在显示状态
     */
    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * 取消popupWindow，只在显示状态下取消
     */
    public void dismiss() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 显示 popupWindow
     */
    public void show() {
        // Both checks run before any inflation, so a missing anchor or list leaves no partial
        // popup behind.
        if (mAnchorView == null) {
            throw new IllegalArgumentException("PopupWindow show location view can  not be null");
        }
        if (mList == null) {
            throw new IllegalArgumentException("please fill ListView Data");
        }
        // 初始化布局
        mView = View.inflate(mContext, R.layout.ease_chat_popup, null);
        // 填充数据
        initViews();
        // UNSPECIFIED specs measure the content at its natural size, which gives the popup size
        // used for placement before it is shown.
        mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The measured size is stored in the fields, so later shows reuse it unless the setters
        // change it. A nonzero value set beforehand is never replaced.
        if (mPopupWindowWidth == 0) {
            mPopupWindowWidth = mView.getMeasuredWidth();
        }
        if (mPopupWindowHeight == 0) {
            mPopupWindowHeight = mView.getMeasuredHeight();
        }
        // 创建一个Popupwindow
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mPopAnimStyle != 0) {
            mPopupWindow.setAnimationStyle(mPopAnimStyle);
        }
        mPopupWindow.setOutsideTouchable(true);
        // A transparent background lets outside touches close the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final Rect location = locateView(mAnchorView);
        // If the anchor cannot be located, nothing is shown, even though the PopupWindow has
        // already been created.
        if (location != null) {
            // This margin must fit below the anchor, together with the popup height, for the popup
            // to be shown beneath it.
            final int margin_arrow = DensityUtils.dip2px(mContext, 44);
            final int anchor_center = location.left + mAnchorView.getWidth() / 2;
            int x;
            // Example: device width 1080 with anchor left 700 and width 200 gives a center of 800.
            // That is not below 540, so the popup is right-aligned at x = 900 minus the popup
            // width.
            if (anchor_center < mDeviceWidth / 2) {
                // 显示在左边
                x = location.left;
            } else {
                // 显示在右边
                x = location.right - mPopupWindowWidth;
            }
            int y;
            // Example: height 1920, anchor bottom 1700, 44 dp at density 3 = 132 px, popup height
            // 200. Then 1700 + 132 + 200 = 2032, which exceeds 1920, so y becomes the anchor top
            // minus 200.
            if (location.bottom + margin_arrow + mPopupWindowHeight > mDeviceHeight) {// 底部位置不够了
                // 显示在上面
                y = location.top - mPopupWindowHeight;
            } else {
                // 显示在下面
                y = location.bottom;
            }

            // Only IMChatActivity contexts get the input-layout check; any other context uses the
            // computed x and y directly.
            if (mContext instanceof IMChatActivity) {
                final IMChatFragment fragment = ((IMChatActivity) mContext).getIMFragment();
                final Rect inputLayoutLocation = locateView(fragment.getEmoticonsKeyBoard().getInputLayout());
                // 判断底部输入框是否处于最底部
                if (inputLayoutLocation.bottom + margin_arrow > mDeviceHeight) {
                    // The input layout's bottom plus the margin passes the display height, so the
                    // earlier placement stands.
                    mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, x, y);
                } else {
                    // Otherwise, a popup that would reach below the input layout's top is moved
                    // above the anchor.
                    if (location.bottom + mPopupWindowHeight > inputLayoutLocation.top) {
                        y = location.top - mPopupWindowHeight;
                    }
                    mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, x, y);
                }
            } else {
                mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, x, y);
            }
        }
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        RecyclerView mRecyclerView = mView.findViewById(R.id.pop_recycler);
        // The span count is the item count capped at MAX_SPAN_COUNT, so 7 items give 5 columns
        // over 2 rows. An empty list gives 0, which GridLayoutManager rejects, so the list must
        // hold at least one item.
        int spanCount = mList.size();
        if (spanCount > MAX_SPAN_COUNT) {
            spanCount = MAX_SPAN_COUNT;
        }
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, spanCount));
        if (adapter == null) {
            // The adapter is created once and kept across shows.
            adapter = new ListAdapter();
        }
        // 每次显示都会重新创建布局，需要重新绑定adapter
        mRecyclerView.setAdapter(adapter);
        // Refreshes the rows for the current mList, which may have changed since the last show.
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取View的位置
     */
    public Rect locateView(View v) {
        // Returns null for a null view or when getLocationOnScreen throws NullPointerException.
        // Otherwise the bounds are built from the view's screen position and current size.
        if (v == null) {
            return null;
        }
        final int[] loc_int = new int[2];
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException e) {
            return null;
        }
        final Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * 设置高度和宽度
     */
    public void setHeightWidth() {
        final WindowManager mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final Point outSize = new Point();
        mWM.getDefaultDisplay().getSize(outSize);
        // A zero component keeps the previous value, which starts at 0.
        if (outSize.x != 0) {
            mDeviceWidth = outSize.x;
        }
        if (outSize.y != 0) {
            mDeviceHeight = outSize.y;
        }
    }

    /**
     * 设置事件回调
     */
    public void setActionClickListener(OnItemActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }

    /**
     * Reads mList directly, so each bind uses whatever list was last set.
     */
    class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.p_iv_icon);
                textView = itemView.findViewById(R.id.p_tv_name);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout parameters on the item's XML root are not
            // applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_popup, null, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final String name = mList.get(position);
            holder.textView.setText(name);
            int id;
            // Recall and any unmatched name both fall back to the multi-select icon.
            if (name.equals(mContext.getString(R.string.action_multi_select))) {
                // 多选
                id = R.mipmap.im_ic_chat_multi;
            } else if (name.equals(mContext.getString(R.string.action_delete))) {
                // 删除
                id = R.mipmap.im_ic_delete;
            } else if (name.equals(mContext.getString(R.string.action_collect))) {
                // 收藏
                id = R.mipmap.im_ic_collect;
            } else if (name.equals(mContext.getString(R.string.action_copy))) {
                // 复制
                id = R.mipmap.im_ic_chat_copy;
            } else if (name.equals(mContext.getString(R.string.action_recall))) {
                // 撤回
                id = R.mipmap.im_ic_chat_multi;
            } else if (name.equals(mContext.getString(R.string.action_forward))) {
                // 转发
                id = R.mipmap.im_ic_share;
            } else if (name.equals(mContext.getString(R.string.action_reply))) {
                // 回复
                id = R.mipmap.im_ic_chat_message;
            } else {
                id = R.mipmap.im_ic_chat_multi;
            }
            holder.imageView.setImageResource(id);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each action is dispatched with an empty string and 0. A name matching none
                    // of the resources does nothing, and nothing happens without a listener.
                    if (actionClickListener != null) {
                        if (name.equals(mContext.getString(R.string.action_multi_select))) {
                            // 多选
                            actionClickListener.onMultiSelected("", 0);
                        } else if (name.equals(mContext.getString(R.string.action_delete))) {
                            // 删除
                            actionClickListener.onDelelte("", 0);
                        } else if (name.equals(mContext.getString(R.string.action_collect))) {
                            // 收藏
                            actionClickListener.onCollect("", 0);
                        } else if (name.equals(mContext.getString(R.string.action_copy))) {
                            // 复制
                            actionClickListener.onCopy("", 0);
                        } else if (name.equals(mContext.getString(R.string.action_recall))) {
                            // 撤回
                            actionClickListener.onRecall("", 0);
                        } else if (name.equals(mContext.getString(R.string.action_reply))) {
                            // 回复
                            actionClickListener.onReply("", 0);
                        } else if (name.equals(mContext.getString(R.string.action_forward))) {
                            // 转发
                            actionClickListener.onForward("", 0);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return mList != null ? mList.size() : 0;
        }
    }
}
