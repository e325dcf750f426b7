/*
 * A privacy consent dialog that neither the back key nor an outside tap can dismiss. Its third
 * paragraph is a SpannableString with two clickable spans, coloured with the theme colour and not
 * underlined. Each span calls getProfile, which opens one of two HttpUtil web pages in
 * WebActivity. The two buttons get no listeners here; callers reach them through getTvOk and
 * getTvClean.
 */
package com.valvabex.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.tg.component.utils.HttpUtil;
import com.tg.component.webkit.agentweb.WebActivity;
import com.valvabex.cn.R;

public class PrivacyDialog extends Dialog {

    TextView mText3, mTvOk, mTvClean;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.MyWidget_CustomDialog);
        setContentView(R.layout.privacy_dialog);
        mText3 = findViewById(R.id.text_3);
        mTvOk = findViewById(R.id.tv_ok);
        mTvClean = findViewById(R.id.tv_clean);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // The span offsets below are char indices into this exact text, so editing the wording
        // shifts them.
        SpannableString eventDemoSpannable = new SpannableString("3.你可以查看完整版《用户协议》和《隐私政策》以便了解我们收集、使用、共享、存储信息的情况，以及对信息的保护措施。");

        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                getProfile("用户协议", 0);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.common_theme_color));
                ds.setUnderlineText(false);
            }
        };
        // Start 10 and exclusive end 16 cover the six characters 《用户协议》, brackets included, and
        // open the user agreement.
        eventDemoSpannable.setSpan(privacy, 10, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan userService = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                getProfile("隐私政策", 1);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.common_theme_color));
                ds.setUnderlineText(false);
            }
        };

        // Indices 17 to 23 cover 《隐私政策》. The 和 at index 16 between the two spans stays plain text.
        eventDemoSpannable.setSpan(userService, 17, 23, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod makes the ClickableSpans respond to taps; without it they would only
        // be drawn in colour.
        mText3.setMovementMethod(LinkMovementMethod.getInstance());
        mText3.setText(eventDemoSpannable);
    }

    public TextView getTvOk() {
        return mTvOk;
    }

    public TextView getTvClean() {
        return mTvClean;
    }

    private void getProfile(String title, int type) {
        // type 0 opens the user agreement page, and any other value opens the privacy policy.
        if (type == 0) {
            WebActivity.start(getContext(), HttpUtil.H5_USER_AGREEMENT, title);
        } else {
            WebActivity.start(getContext(), HttpUtil.H5_PRIVACY_POLICY, title);

        }
    }
}
