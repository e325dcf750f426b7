/*
 * The password dialog is built in three steps. onCreateDialog makes a BottomDialogStyle Dialog
 * that an outside touch cannot cancel. onViewCreated fills in the amount, wires the close icon and
 * opens the keyboard on the password view. onStart stretches the window to full width at the
 * bottom. When PayPwdView reports finished input, the keyboard is hidden and the dialog dismissed
 * before the result reaches the callback.
 */
package com.tg.component.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tg.component.R;
import com.tg.component.utils.ActivityUtils;

/**
 * Asks for the payment password at the bottom of the screen. The argument {@link #EXTRA_CONTENT}
 * is the amount shown; the four digits typed go to the callback and the dialog closes.
 */
public class PayFragment extends DialogFragment {

    public static final String EXTRA_CONTENT = "extra_content";

    /**
     * Held only in this instance, not in the arguments. A fragment recreated by the system has
     * none until it is set again, and its result then goes nowhere.
     */
    private PayPwdView.InputCallBack mInputCallBack;

    public void setPaySuccessCallBack(PayPwdView.InputCallBack inputCallBack) {
        mInputCallBack = inputCallBack;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.BottomDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView content = view.findViewById(R.id.tv_pay_content);
        Bundle args = getArguments();
        // Missing arguments leave the amount text empty.
        content.setText(args != null ? args.getString(EXTRA_CONTENT) : null);
        view.findViewById(R.id.iv_pay_close).setOnClickListener(v -> dismiss());
        PayPwdView payPwdView = view.findViewById(R.id.pay_pwd_view);
        payPwdView.setInputCallBack(result -> {
            ActivityUtils.hideKeyBoard(requireContext(), payPwdView.getInputView(), false);
            dismiss();
            if (mInputCallBack != null) {
                mInputCallBack.onInputFinish(result);
            }
        });
        ActivityUtils.showKeyboard(requireContext(), payPwdView.getInputView());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Layout params are applied here, once the dialog and its window exist; without a window
        // the step is skipped.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }
}
