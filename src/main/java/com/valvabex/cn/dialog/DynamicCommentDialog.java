/*
 * A comment bar anchored to the bottom of the screen for one DynamicBean.DataDTO item, with a text
 * field plus like and collect icons. The constructor draws both icons from the bean's flags. It
 * then wires the keyboard submit action and the icon taps, and each reports through the OnPost
 * callback. Toggles write the new flag value into the bean the caller passed in, so the caller's
 * object changes too. show focuses the field and asks for the soft keyboard shortly after the
 * window appears.
 */
package com.valvabex.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.ActivityUtils;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.DynamicBean;

import java.util.Timer;
import java.util.TimerTask;

public class DynamicCommentDialog extends Dialog {

    private EditText commentEt;
    private ImageView addCollect, addShare, thumbsUp;
    private DynamicBean.DataDTO mBean;

    public DynamicCommentDialog(Context context, DynamicBean.DataDTO mBean, OnPost onPost, float bgAlpha) {
        super(context, R.style.DialogFullScreen);
        this.mBean = mBean;
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.comment_input_layout, null, false);
        setContentView(rootView);
        initView();
        // Only the exact string "Y" counts as set; null or any other value shows the plain icon.
        addCollect.setImageResource(mBean.is_collect_up != null && mBean.is_collect_up.equals("Y") ? R.mipmap.ic_collect_b : R.mipmap.ic_collect);
        thumbsUp.setImageResource(mBean.is_thumbs_up != null && mBean.is_thumbs_up.equals("Y") ? R.mipmap.ic_zan_t : R.mipmap.ic_zan);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //设置基本属性
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        //设置外部边距
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        //无遮罩时背景透明
        if (bgAlpha <= 0) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        commentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Accepts no action, the send action, or the enter key as submit.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEND || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Input made only of whitespace trims to empty and shows a toast instead of
                    // posting. Returning true consumes the action in both cases, so the editor
                    // does not handle it further.
                    String trim = commentEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(trim)) {
                        onPost.comment(trim);
                        // The keyboard is hidden explicitly before the dialog closes.
                        ActivityUtils.hideKeyBoard(getContext(), commentEt, false);
                        dismiss();
                    } else {
                        ToastUtil.toast(getContext(), "内容不能为空");
                    }
                    return true;
                }
                return false;
            }
        });

        //点赞
        thumbsUp.setOnClickListener(view -> {
            // The like flag flips first, then the icon is redrawn and onPost.thumbsUp is called
            // with no argument. The callback must read the bean to learn the new state.
            if (mBean.is_thumbs_up != null && mBean.is_thumbs_up.equals("Y")) {
                mBean.is_thumbs_up = "N";
            } else {
                mBean.is_thumbs_up = "Y";
            }
            thumbsUp.setImageResource(mBean.is_thumbs_up != null && mBean.is_thumbs_up.equals("Y") ? R.mipmap.ic_zan_t : R.mipmap.ic_zan);
            onPost.thumbsUp();
        });

        //收藏
        addCollect.setOnClickListener(view -> {
            // Unlike the like toggle, collect reports the state before it flips. true means the
            // item was collected and is now being un-collected.
            onPost.collect(mBean.is_collect_up != null && mBean.is_collect_up.equals("Y"));
            if (mBean.is_collect_up != null && mBean.is_collect_up.equals("Y")) {
                mBean.is_collect_up = "N";
            } else {
                mBean.is_collect_up = "Y";
            }
            addCollect.setImageResource(mBean.is_collect_up != null && mBean.is_collect_up.equals("Y") ? R.mipmap.ic_collect_b : R.mipmap.ic_collect);
        });
    }

    @Override
    public void show() {
        commentEt.setFocusable(true);
        commentEt.setFocusableInTouchMode(true);
        commentEt.requestFocus();
        super.show();
        // The 100 ms delay gives the just-shown window time to take focus before the keyboard is
        // requested. TimerTask.run executes on the Timer's own thread, not the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ActivityUtils.showKeyboard(getContext(), commentEt);
            }
        }, 100);
    }

    private void initView() {
        addCollect = findViewById(R.id.add_collect);
        addShare = findViewById(R.id.add_share);
        thumbsUp = findViewById(R.id.thumbsUp);
        commentEt = findViewById(R.id.comment_et);
    }

    public interface OnPost {
        void comment(String content);

        void thumbsUp();

        void collect(boolean b);
    }
}
