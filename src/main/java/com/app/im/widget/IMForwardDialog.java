/*
 * Shows a centered confirmation before forwarding: the target conversation's avatar and name, a
 * preview of the message, and two buttons. setData passes the conversation, with the avatar and
 * name views, to ForwardActivity.setUserInfo. It then shows a text body as description text, and
 * an image or video body as a fixed-size ImageView loaded from the body's file URL. Sizing and
 * button wiring follow IMAlertDialog: the window is 80% of the display width, and each button
 * calls its listener and then dismisses.
 */
package com.app.im.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.im.R;
import com.app.im.bean.ConversationInfo;
import com.app.im.bean.EMImageMessageBody;
import com.app.im.bean.EMMessage;
import com.app.im.bean.EMTextMessageBody;
import com.app.im.bean.EMVideoMessageBody;
import com.app.im.ui.conversation.forward.ForwardActivity;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.DensityUtils;

public class IMForwardDialog extends Dialog {

    private TextView mDialogTitleTv;
    private TextView mDialogDescTv;
    private Button mDialogCancelBt;
    private Button mDialogSureBt;
    private UserAndGroupHeadView mIvUserHead;
    private TextView mTvUserName;
    private LinearLayout mContentLayout;

    public IMForwardDialog(Context context) {
        this(context, R.style.commonDialogStyle);
    }

    public IMForwardDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_im_forward);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);
        float width = size.x * 0.8f;
        // Example: a display 720 pixels wide gives a window 576 pixels wide, and the height wraps
        // the content.
        window.setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initView();
    }

    private void initView() {
        mDialogTitleTv = findViewById(R.id.dialog_title_tv);
        mIvUserHead = findViewById(R.id.iv_user_head);
        mTvUserName = findViewById(R.id.tv_user_name);
        mDialogDescTv = findViewById(R.id.dialog_desc_tv);
        mDialogCancelBt = findViewById(R.id.dialog_cancel_bt);
        mDialogSureBt = findViewById(R.id.dialog_sure_bt);
        // The lookups search the layout set in init, so this must run after setContentView.
        mContentLayout = findViewById(R.id.content_layout);
    }

    /**
     * A body that is not text, image or video leaves the preview as it was. message must not be
     * null, since getBody is called on it.
     */
    public void setData(ConversationInfo item, EMMessage message) {
        ForwardActivity.setUserInfo(getContext(), item, mIvUserHead, mTvUserName);
        if (message.getBody() instanceof EMTextMessageBody) {
            EMTextMessageBody body = (EMTextMessageBody) message.getBody();
            String content = body.getContent();
            // Text goes into the description view, and the content layout is left as it is.
            mDialogDescTv.setText(content);
        } else if (message.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            ImageView imageView = new ImageView(getContext());
            // The body's file URL is appended to the base URL read from AppPreferences.getOssurl.
            GlideUtils.loadImage(getContext(), AppPreferences.getOssurl(getContext()) + body.getFileUrl(), imageView);
            // Clearing first stops repeated setData calls from stacking up previews.
            mContentLayout.removeAllViews();
            mContentLayout.addView(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The addView call above gave the view LinearLayout params, and that is why this cast
            // works. Before addView, getLayoutParams would return null.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            // The preview gets a fixed 200 by 220 dp box, converted to pixels. FIT_CENTER keeps
            // the whole picture visible inside it.
            layoutParams.width = DensityUtils.dip2px(getContext(), 200);
            layoutParams.height = DensityUtils.dip2px(getContext(), 220);
            imageView.setLayoutParams(layoutParams);
        } else if (message.getBody() instanceof EMVideoMessageBody) {
            EMVideoMessageBody body = (EMVideoMessageBody) message.getBody();
            ImageView imageView = new ImageView(getContext());
            // This builds the same preview as the image branch, loading the video body's file URL
            // into an ImageView.
            GlideUtils.loadImage(getContext(), AppPreferences.getOssurl(getContext()) + body.getFileUrl(), imageView);
            mContentLayout.removeAllViews();
            mContentLayout.addView(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = DensityUtils.dip2px(getContext(), 200);
            layoutParams.height = DensityUtils.dip2px(getContext(), 220);
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns this so that setTitle and setContent can be chained.
     */
    public IMForwardDialog setTitle(String title) {
        if (mDialogTitleTv != null) {
            mDialogTitleTv.setText(title);
        }
        return this;
    }

    /**
     * This writes the same description view that setData fills for text messages, so whichever
     * call comes later wins.
     */
    public IMForwardDialog setContent(String content) {
        if (mDialogDescTv != null) {
            mDialogDescTv.setText(content);
        }
        return this;
    }

    public void setLeftOnClick(String text, View.OnClickListener listener) {
        if (mDialogCancelBt != null) {
            mDialogCancelBt.setText(text);
            // The listener runs first and then the dialog dismisses, so a null listener gives a
            // button that only closes the dialog.
            mDialogCancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    dismiss();
                }
            });
        }
    }

    public void setRightOnClick(String text, View.OnClickListener listener) {
        if (mDialogSureBt != null) {
            mDialogSureBt.setText(text);
            // Same order as the left button: the listener runs, then the dialog dismisses.
            mDialogSureBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    dismiss();
                }
            });
        }
    }


}
