/*
 * Shows a full-width sheet anchored to the bottom of the screen that lists arbitrary objects by
 * their toString text and reports a tapped row to a registered listener. The constructor inflates
 * the layout, binds the cancel view and the list in initView, and then sizes the window in
 * settings. setData swaps in the rows. setOnOkCallbackListener may be called at any time, because
 * the click handler reads the listener field only when a row is tapped. Tapping a row does not
 * close the dialog; only the cancel view dismisses it.
 */
package com.tg.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.component.R;
import com.tg.component.utils.DensityUtils;

import java.util.List;

public class ComBottomListDialog extends Dialog {


    private TextView mTvCancel;
    private RecyclerView mRecyclerView;
    private MyAdapter adapter;

    public ComBottomListDialog(@NonNull Context context) {
        super(context, R.style.MyBottomDialogStyle);

        setContentView(R.layout.dialog_bottom_list_1);

        initView();

        settings();
    }

    private void settings() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Multiplying by 1.0 keeps the full screen width, so 1080 px stays 1080, while the height
        // follows the content.
        layoutParams.width = (int) (1.0f*DensityUtils.getScreenWidth(getContext()));
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
    }

    public void setData(List<Object> toString) {
        if (adapter!=null){
            // Replaces the rows the adapter shows with the given list; the adapter exists once the
            // constructor has run.
            adapter.setNewInstance(toString);
        }
    }

    private void initView() {
        mTvCancel = findViewById(R.id.tv_cancel);
        mRecyclerView = findViewById(R.id.recyclerView);
        mTvCancel.setOnClickListener(v -> dismiss());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyAdapter();
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // With no listener set, a tap is ignored, and the dialog stays open either way.
                if (onOkCallbackListener != null) {
                    onOkCallbackListener.onOk(position ,adapter.getItem(position));
                }
            }
        });
    }

    private OnOkCallbackListener onOkCallbackListener;

    public void setOnOkCallbackListener(OnOkCallbackListener onOkCallbackListener) {
        this.onOkCallbackListener = onOkCallbackListener;
    }

    public interface OnOkCallbackListener {
        void onOk(int position, Object o);
    }

    private class MyAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.item_dialog_bottom_list_1);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            TextView tvName = helper.findView(R.id.tv_name);
            tvName.setText(item.toString());
        }
    }
}
