/*
 * A single-choice list shown as a full-width sheet at the bottom of the screen. The constructor
 * inflates the layout, wires the cancel and ok buttons and the list adapter, then sizes the
 * window. Callers fill the list with setData and register an OnOkCallbackListener. Tapping a row
 * stores its index in mSelectedPosition and redraws the list so the check icon moves to that row.
 * Tapping ok dismisses the dialog and reports that index with its item, and each row shows its
 * item's toString().
 */
package com.valvabex.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.component.utils.DensityUtils;
import com.valvabex.cn.R;

import java.util.List;

/**
 * 文件描述：底部弹框列表
 */
public class BottomListDialog extends Dialog {

    private TextView mTvCancel, mTvOk;
    private RecyclerView mRecyclerView;
    private MyAdapter adapter;
    private OnOkCallbackListener onOkCallbackListener;
    /**
     * Shared by the row click listener, the adapter's convert and the ok button. It starts at 0,
     * so the first row shows as checked before any tap.
     */
    private int mSelectedPosition = 0;

    public BottomListDialog(@NonNull Context context) {
        super(context, R.style.MyBottomDialogStyle);
        setContentView(R.layout.dialog_bottom_list);
        initView();
        settings();
    }

    private void settings() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The factor 1.0f keeps the full screen width, and the height follows the content.
        params.width = (int) (DensityUtils.getScreenWidth(getContext()) * 1.0f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }

    public void setData(List<Object> list) {
        // initView creates the adapter during construction, so this branch always runs after the
        // constructor. setNewInstance replaces the list, but mSelectedPosition keeps its old
        // index.
        if (adapter != null) {
            adapter.setNewInstance(list);
        }
    }

    private void initView() {
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvOk = findViewById(R.id.tv_ok);
        mRecyclerView = findViewById(R.id.recyclerView);
        mTvCancel.setOnClickListener(view -> dismiss());
        mTvOk.setOnClickListener(view -> {
            dismiss();
            // The size check stops a stale index from reading past the end. For example, if index
            // 3 is selected and setData then supplies 2 items, ok only dismisses the dialog.
            if (onOkCallbackListener != null && adapter != null
                    && mSelectedPosition < adapter.getData().size()) {
                onOkCallbackListener.onOk(mSelectedPosition, adapter.getData().get(mSelectedPosition));
            }

        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyAdapter();
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                mSelectedPosition = position;
                // A full refresh is needed so convert runs on both rows: it hides the icon on the
                // old row and shows it on the new one.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setOnOkCallbackListener(OnOkCallbackListener onOkCallbackListener) {
        this.onOkCallbackListener = onOkCallbackListener;
    }

    public interface OnOkCallbackListener {
        void onOk(int position, Object item);
    }

    private class MyAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_dialog_bottom_list);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {
            TextView tvName = baseViewHolder.findView(R.id.tv_name);
            ImageView ivIcon = baseViewHolder.findView(R.id.iv_icon);
            tvName.setText(o.toString());
            // INVISIBLE rather than GONE keeps the icon's space, so row text stays aligned whether
            // or not the row is checked.
            if (baseViewHolder.getLayoutPosition() == mSelectedPosition) {
                ivIcon.setVisibility(View.VISIBLE);
            } else {
                ivIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
}
