/*
 * Shows a list popup of icon-and-title entries near the top-right corner of a parent view's window
 * and reports taps to one callback. The constructor inflates the layout and wires up the adapter.
 * setList fills it, showAtLocation opens it and dims the host Activity to alpha 0.7, and the
 * dismiss listener restores alpha 1. Dimming happens only when the context is an Activity.
 */
package com.app.im.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.CommonParamsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.component.utils.DensityUtils;

import java.util.List;

public class AddFriendPopup {

    private PopupWindow popupWindow;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private BaseQuickAdapter<CommonParamsBean, BaseViewHolder> mAdapter;
    private OnItemClickCallbackListener onItemClickCallbackListener;

    public AddFriendPopup(Context context) {
        mContext = context;
        final View view = LayoutInflater.from(context).inflate(R.layout.popup_conversation_list, null, false);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, here an empty bitmap, is what lets PopupWindow close on outside
        // touches on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.PopDownMenu);
        popupWindow.setOutsideTouchable(true);
        // Focusable, so the popup takes key events such as back, which dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 隐藏背景布局
                backgroundAlpha(1f);
            }
        });
        initViews(view);
        // Adds FLAG_DIM_BEHIND to the host Activity's own window each time a popup is constructed.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * 指定父布局显示popupWindow
     */
    public void showAtLocation(View parent) {
        if (null != popupWindow) {
            // 显示背景布局
            int y_offset = (int) (parent.getHeight() * 1.5f);
            // Example: a parent 100 px tall gives a y offset of 150 px from the window top. With
            // RIGHT gravity the 10 dp x offset is measured from the right edge.
            popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, DensityUtils.dip2px(parent.getContext(), 10f), y_offset);
            backgroundAlpha(0.7f);
        }
    }

    private void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new BaseQuickAdapter<CommonParamsBean, BaseViewHolder>(R.layout.item_popup_conversation_) {

            @Override
            protected void convert(BaseViewHolder helper, CommonParamsBean item) {
                final ImageView ivIcon = helper.getView(R.id.iv_icon);
                final TextView tvName = helper.getView(R.id.tv_name);
                // A resId of 0 leaves the ImageView untouched, so a recycled row keeps whatever
                // icon it last showed.
                if (item.getResId() != 0) {
                    ivIcon.setImageResource(item.getResId());
                }
                tvName.setText(item.getTitle());
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (null != onItemClickCallbackListener) {
                    // The item is looked up by the clicked position in the adapter's current data.
                    onItemClickCallbackListener.onItem(position, mAdapter.getItem(position));
                }
            }
        });
    }

    public void setList(List<CommonParamsBean> list) {
        if (mAdapter != null) {
            // Replaces the adapter's data with the given list.
            mAdapter.setNewInstance(list);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * 设置界面背景透明效果
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole Activity window, not just the area behind the popup.
        if (mContext != null && mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            activity.getWindow().setAttributes(lp);
        }
    }

    public void setOnItemClickCallbackListener(OnItemClickCallbackListener listener) {
        this.onItemClickCallbackListener = listener;
    }

    public interface OnItemClickCallbackListener {
        void onItem(int position, CommonParamsBean item);
    }
}
