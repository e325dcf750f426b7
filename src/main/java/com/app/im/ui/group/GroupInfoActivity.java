/*
 * Hands the "groupId" extra given to start to a GroupInfoFragment placed in fl_container.
 */
package com.app.im.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.im.R;
import com.tg.component.base.BaseActivity;

/**
 * Hosts GroupInfoFragment for the "groupId" group.
 */
public class GroupInfoActivity extends BaseActivity {

    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, GroupInfoActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and replacing it again would build a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, GroupInfoFragment.newInstance(getIntent().getStringExtra("groupId")))
                    .commit();
        }
    }
}
