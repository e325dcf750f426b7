package com.tg.component.dialog;

import android.content.Context;
import android.util.AttributeSet;

import com.tg.component.edittext.GridPasswordView;

/**
 * The payment password entry: four digits (as DeleteCardActivity takes it), handed to the {@link InputCallBack} once all are typed.
 */
public class PayPwdView extends GridPasswordView {

    public PayPwdView(Context context) {
        this(context, null);
    }

    public PayPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputCallBack(InputCallBack inputCallBack) {
        // A null callback clears the listener. Changes before the last digit are ignored; only a
        // full password is passed on.
        setOnPasswordChangedListener(inputCallBack == null ? null : new OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                inputCallBack.onInputFinish(psw);
            }
        });
    }

    /**
     * Called each time the field becomes full.
     */
    public interface InputCallBack {
        void onInputFinish(String result);
    }
}
