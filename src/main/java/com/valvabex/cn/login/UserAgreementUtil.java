/*
 * Turns a TextView into the agreement line "我已阅读并同意《用户协议》《隐私政策》", with each bracketed title made
 * tappable. Each span opens WebActivity on its H5 page from HttpUtil. The spans are placed using
 * the first and last 《 》 positions in the text, and LinkMovementMethod is installed so that taps
 * reach them.
 */
package com.valvabex.cn.login;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.tg.component.utils.HttpUtil;
import com.tg.component.webkit.agentweb.WebActivity;

public class UserAgreementUtil {
    /**
     * 设置注册用户协议
     */
    public static void setAgreement(final Context context, TextView textView) {
        // A null context or view makes the call do nothing.
        if (context == null) {
            return;
        }
        if (textView == null) {
            return;
        }

        String str = "我已阅读并同意《用户协议》《隐私政策》";
        SpannableString spannableString = new SpannableString(str);
        ClickableSpan pact = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A transparent highlight colour stops the tapped span from flashing a background
                // colour.
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(Color.parseColor("#00000000"));
                }
                WebActivity.start(context, HttpUtil.H5_USER_AGREEMENT, "用户协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                // Opaque teal (ARGB 0xff00b6c3) without underline, applied to both links.
                ds.setColor(0xff00b6c3);
            }
        };
        // With 7 characters before the first 《, it sits at index 7 and the first 》 at 12, so the
        // span covers 7 to 13, "《用户协议》".
        spannableString.setSpan(pact, str.indexOf("《"), str.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(Color.parseColor("#00000000"));
                }
                WebActivity.start(context, HttpUtil.H5_PRIVACY_POLICY, "隐私政策");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(0xff00b6c3);
            }
        };
        // lastIndexOf gives 《 at 13 and 》 at 18, so the span covers 13 to 19, "《隐私政策》", up to the
        // end of the text.
        spannableString.setSpan(privacy, str.lastIndexOf("《"), str.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would draw but not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
