/*
 * Counts down on a TextView, by default 60 seconds in 1-second ticks. Each tick disables the view
 * and shows the whole seconds left; onFinish re-enables it with "再次发送". The color set in onTick is
 * not reset in onFinish.
 */
package com.valvabex.cn.login;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码计时器
 **/
public class VerificationCodeTimer extends CountDownTimer {
    private static final long MILLISINFUTURE = 60000L;//默认60秒
    private static final long COUNTDOWNINTERVAL = 1000L;//默认1秒
    private TextView textView;

    public VerificationCodeTimer(TextView textView) {
        this(textView, MILLISINFUTURE, COUNTDOWNINTERVAL);
    }

    public VerificationCodeTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setTextColor(0xff31a653);
        // Integer division drops the remainder, so 59400 ms left shows "59S".
        textView.setText(millisUntilFinished / 1000 + "S");
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText("再次发送");
    }
}
