/*
 * Shows a full-width bottom sheet listing arbitrary objects, one text row each, plus an OK button
 * that only closes it. setList hands the list to the adapter, and each row's text comes from the
 * item's toString. Tapping a row reports its position and item to the OnSelectedCallbackListener
 * without closing the dialog.
 */
package com.app.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.component.utils.DensityUtils;

import java.util.List;

public class IMBottomActionListDialog extends Dialog {

    private TextView mTvOK;

    private RecyclerView mRecyclerView;

    private BaseQuickAdapter<Object, BaseViewHolder> mAdapter;

    private OnSelectedCallbackListener onSelectedCallbackListener;

    public IMBottomActionListDialog(@NonNull Context context) {
        super(context, R.style.BottomDialogStyle);
        setContentView(R.layout.im_dialog_bottom_list_1);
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
        mRecyclerView = findViewById(R.id.recyclerView);
        mTvOK = findViewById(R.id.tv_ok);
        mTvOK.setOnClickListener(v -> dismiss());
        mAdapter = new BaseQuickAdapter<Object, BaseViewHolder>(R.layout.im_item_dialog_bottom_1) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Object bean) {
                TextView tvName = baseViewHolder.getView(R.id.tv_name);
                // Any item's toString is shown, so plain strings appear as they are, while other
                // objects need a meaningful toString, and a null item throws here.
                tvName.setText(bean.toString());
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        // With no listener set, taps do nothing; the dialog stays open after a tap, so it closes
        // only through OK or code run by the listener.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (onSelectedCallbackListener != null) {
                onSelectedCallbackListener.onSelected(position,mAdapter.getItem(position));
            }

        });

    }


    public void setList(List<Object> list) {
        if (mAdapter != null) {
            mAdapter.setNewInstance(list);
        }
    }

    public void setOkText(@Nullable CharSequence text) {
        if (mTvOK != null) {
            mTvOK.setText(text);
        }
    }

    public void setOnSelectedCallbackListener(OnSelectedCallbackListener onSelectedCallbackListener) {
        this.onSelectedCallbackListener = onSelectedCallbackListener;
    }

    /**
     * Receives the tapped row's adapter position and the item at that position.
     */
    public interface OnSelectedCallbackListener {
        void onSelected(int position,Object bean);
    }

}
