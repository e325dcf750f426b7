/*
 * Shows a group's avatar, name and a QR code built from its id. start passes the whole
 * GroupInfoBeanV2 as a serializable extra. onCreate finishes at once when it is missing; otherwise
 * it loads the avatar through the OSS url and encodes the code synchronously inside onCreate.
 */
package com.app.im.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.im.R;
import com.app.im.bean.GroupInfoBeanV2;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.glide.GlideUtils;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/**
 * The group's QR code; its content "groupId22222:<id>" is what the scanner reads to join.
 */
public class GroupCodeActivity extends BaseActivity {

    public static void start(Context context, GroupInfoBeanV2 groupInfo) {
        Intent intent = new Intent(context, GroupCodeActivity.class);
        intent.putExtra("groupInfo", groupInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_code);
        GroupInfoBeanV2 groupInfo = (GroupInfoBeanV2) getIntent().getSerializableExtra("groupInfo");
        // Without group info there is nothing to draw, so the screen closes before any view is
        // touched.
        if (groupInfo == null) {
            finish();
            return;
        }
        ImageView ivHead = findViewById(R.id.iv_head);
        TextView tvName = findViewById(R.id.tv_name);
        ImageView ivCode = findViewById(R.id.iv_qrcode);
        GlideUtils.loadHeadImage(mActivity, AppPreferences.getOssurl(mActivity) + groupInfo.group_avatar, ivHead);
        tvName.setText(groupInfo.group_name);
        // The code is a square two thirds of the screen width, so a 1080 px wide screen gives 720
        // px.
        int size = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        ivCode.setImageBitmap(QRCodeEncoder.syncEncodeQRCode("groupId22222:" + groupInfo.group_id, size));
    }
}
