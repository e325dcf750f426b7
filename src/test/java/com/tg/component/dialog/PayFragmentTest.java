/*
 * Shows PayFragment over a bare activity, passing a payment text in "extra_content" and a callback
 * that stores the entered string. It then types digits straight into the PayPwdView's input. The
 * checks are that the text appears in tv_pay_content, that three digits give no result, and that
 * the fourth digit hands back "1234" and removes the fragment.
 */
package com.tg.component.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tg.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The payment-password entry as GroupVIPActivity opens it: the four digits typed come back
 * through the callback, and the dialog closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFragmentTest {

    @Test
    public void handsBackTheSixDigitsTyped() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("extra_content", "¥ 30");
        PayFragment fragment = new PayFragment();
        fragment.setArguments(bundle);
        String[] result = new String[1];
        // A one-slot array holds the result, because the lambda can only capture effectively final
        // locals.
        fragment.setPaySuccessCallBack(r -> result[0] = r);
        fragment.show(activity.getSupportFragmentManager(), "Pay");
        // idle lets the show transaction commit and the view get created; requireView would throw
        // before that.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("¥ 30", ((TextView) fragment.requireView().findViewById(R.id.tv_pay_content)).getText().toString());
        PayPwdView pwdView = fragment.requireView().findViewById(R.id.pay_pwd_view);
        EditText input = pwdView.getInputView();
        for (char c : "123".toCharArray()) {
            // Appending to the Editable one character at a time fires the input's text watchers,
            // just as typing would.
            input.getText().append(c);
        }
        assertNull(result[0]);
        input.getText().append('4');
        // idle lets the dismissal that follows the fourth digit finish before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1234", result[0]);
        assertFalse(fragment.isAdded());
    }
}
