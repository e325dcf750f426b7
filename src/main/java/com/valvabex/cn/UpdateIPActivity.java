/*
 * Lets the user type a replacement base address and save it. The first field shows the current
 * RetrofitClient.BASE_URL as a hint, and the button stores the typed text through
 * AppPreferences.setBaseIp and then closes the screen.
 */
package com.valvabex.cn;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tg.baselib.log.network.RetrofitClient;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.views.TitleLayout;

public class UpdateIPActivity extends BaseActivity {

    private LinearLayout layout;
    private TitleLayout toolbar;
    private EditText baseUrlEditText;
    private EditText wsUrlEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_ip);
        // initView must run after setContentView, because findViewById only finds views in the
        // inflated layout; called earlier, the fields would stay null and the next line would
        // throw.
        initView();
        // The current address appears only as a hint, so the field starts empty and a click with
        // nothing typed saves nothing.
        baseUrlEditText.setHint(RetrofitClient.BASE_URL);
        baseUrlEditText.setSelection(baseUrlEditText.getText().length());
        wsUrlEditText.setHint("ws://127.0.0.1:8878?");
        wsUrlEditText.setSelection(wsUrlEditText.getText().length());

        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field leaves the stored address unchanged and keeps the screen open.
                if (baseUrlEditText.getText().toString().length() == 0) return;

                AppPreferences.setBaseIp(getApplicationContext(), baseUrlEditText.getText().toString());
                finish();
            }
        });

    }

    private void initView() {
        layout = (LinearLayout) findViewById(R.id.layout);
        toolbar = (TitleLayout) findViewById(R.id.toolbar);
        baseUrlEditText = (EditText) findViewById(R.id.edittext);
        wsUrlEditText = (EditText) findViewById(R.id.edittext2);
    }
}
