/*
 * Entry screen for cancelling the account. The submit button does not cancel anything here; it
 * opens UpdatePhoneActivity with type set to TYPE_CANCEL_ACCOUNT, and that screen carries the step
 * on.
 */
package com.valvabex.cn.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.LoginOutEvent;
import com.tg.component.base.BaseActivity;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.user.UpdatePhoneActivity;
import com.valvabex.cn.dialog.LogoutDialog;

public class CancelAccountActivity extends BaseActivity {

    private Button mBtnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account);
        initView();
    }


    private void initView() {
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, UpdatePhoneActivity.class);
                intent.putExtra("type", UpdatePhoneActivity.TYPE_CANCEL_ACCOUNT);
                startActivity(intent);
            }
        });
    }
    /**
     * Shows a LogoutDialog. Confirming it dismisses the dialog and posts LoginOutEvent on the
     * shared EventBus, which MainActivity answers by running its full logout.
     */
    private void showDialog(){
        LogoutDialog mDialog = new LogoutDialog(mActivity);
        mDialog.show();
        mDialog.setOnLogoutListener(new LogoutDialog.OnLogoutListener() {
            @Override
            public void onLogout() {
                mDialog.dismiss();
                EventBus.getDefault().post(new LoginOutEvent());
            }
        });
    }
}
