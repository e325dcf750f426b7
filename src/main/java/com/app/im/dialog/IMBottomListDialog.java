/*
 * Shows a full-width bottom sheet with a title, a single-choice list of CommonParamsBean rows and
 * an OK button. The row whose layout position equals mSelectedPosition shows a visible icon.
 * Tapping a row updates that position and mSelectedBean and redraws all rows. OK passes
 * mSelectedBean to the listener without dismissing. setSelectedTime preselects by matching
 * resource ids against the current list, so it belongs after setList.
 */
package com.app.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.CommonParamsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.component.utils.DensityUtils;

import java.util.List;

public class IMBottomListDialog extends Dialog {

    /**
     * Bean reported on OK; it is null until a row is tapped or setSelectedTime sets it, even
     * though row 0 shows the icon by default.
     */
    private CommonParamsBean mSelectedBean;

    private TextView mTvTitle, mTvOK;

    private RecyclerView mRecyclerView;

    private BaseQuickAdapter<CommonParamsBean, BaseViewHolder> mAdapter;

    /**
     * Defaults to 0, so the first row shows the icon before any choice is made.
     */
    private int mSelectedPosition = 0;

    private OnSelectedCallbackListener callbackListener;

    public IMBottomListDialog(@NonNull Context context) {
        super(context, R.style.BottomDialogStyle);
        setContentView(R.layout.im_dialog_bottom_list);
        settings();
        initView();
    }

    private void settings() {
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = DensityUtils.getScreenWidth(getContext()) * 1;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wl);
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title);
        mRecyclerView = findViewById(R.id.recyclerView);
        mTvOK = findViewById(R.id.tv_ok);
        mTvOK.setOnClickListener(v -> {
            if (callbackListener != null) {
                callbackListener.onSelected(mSelectedBean);
            }
        });
        mAdapter = new BaseQuickAdapter<CommonParamsBean, BaseViewHolder>(R.layout.im_item_dialog_bottom) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, CommonParamsBean bean) {
                TextView tvName = baseViewHolder.getView(R.id.tv_name);
                tvName.setText(bean.getTitle());
                ImageView icon = baseViewHolder.findView(R.id.iv_icon);
                if (mSelectedPosition == baseViewHolder.getLayoutPosition()) {
                    icon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so the row text does not
                    // shift when the selection moves.
                    icon.setVisibility(View.INVISIBLE);
                }
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            mSelectedPosition = position;
            mSelectedBean = mAdapter.getItem(position);
            // A full refresh is needed because both the old and the new selected rows must rebind
            // for the icon to move.
            adapter.notifyDataSetChanged();
        });

    }

    /**
     * Stores the bean even when no row matches; in that case mSelectedPosition keeps its prior
     * value, for example 0. Matching compares getResId with == and stops at the first hit. Nothing
     * is redrawn here, so the new position shows only when rows are next bound.
     */
    public void setSelectedTime(CommonParamsBean bean) {
        mSelectedBean = bean;
        if (mAdapter == null || mAdapter.getData() == null) return;

        for (int i = 0; i < mAdapter.getData().size(); i++) {
            if (mSelectedBean != null && mSelectedBean.getResId() == mAdapter.getData().get(i).getResId()) {
                mSelectedPosition = i;
                break;
            }
        }
    }

    public void setList(List<CommonParamsBean> list) {
        if (mAdapter != null) {
            mAdapter.setNewInstance(list);
        }
    }

    /**
     * Overrides Dialog.setTitle so the text goes into the layout's own title view instead of the
     * window title.
     */
    @Override
    public void setTitle(@Nullable CharSequence title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    public void setOkText(@Nullable CharSequence text) {
        if (mTvOK != null) {
            mTvOK.setText(text);
        }
    }

    public void setOnSelectedCallbackListener(OnSelectedCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public interface OnSelectedCallbackListener {
        void onSelected(CommonParamsBean bean);
    }

}
