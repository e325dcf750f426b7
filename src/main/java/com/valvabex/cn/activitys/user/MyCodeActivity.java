/*
 * Builds the user's QR card. The user comes from the "userInfo" serializable extra, or else from
 * the profile JSON in UserPreferences, and the screen closes at once if neither gives a user with
 * a non-empty id. Otherwise it loads the avatar from the stored OSS base URL plus the avatar path
 * and shows the display name and an ID line. It then encodes the id into a square QR bitmap sized
 * from the screen width.
 */
package com.valvabex.cn.activitys.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.GsonUtils;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.UserBean;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/**
 * 我的二维码: "userId22222:<id>", what the scanners read to open the user's page. The user comes
 * from the "userInfo" extra, else from the stored profile.
 */
public class MyCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_code);
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        titleLayout.setTitle("我的二维码");
        UserBean userBean = (UserBean) getIntent().getSerializableExtra("userInfo");
        // The stored profile is parsed only when no extra was passed and the stored JSON is
        // non-empty.
        if (userBean == null && !TextUtils.isEmpty(UserPreferences.getUserInfo())) {
            userBean = GsonUtils.jsonToBean(UserPreferences.getUserInfo(), UserBean.class);
        }
        // If both sources fail, or the user has an empty id, the screen ends before any view is
        // filled, because the QR content would carry no id.
        if (userBean == null || TextUtils.isEmpty(userBean.getId())) {
            finish();
            return;
        }
        ImageView ivHead = findViewById(R.id.iv_head);
        TextView tvName = findViewById(R.id.tv_name);
        TextView tvId = findViewById(R.id.tv_id);
        ImageView ivCode = findViewById(R.id.iv_qrcode);
        GlideUtils.loadHeadImage(mActivity, AppPreferences.getOssurl(mActivity) + userBean.getAvatar(), ivHead);
        tvName.setText(userBean.getShowName());
        // The ID line prefers premium_no when it is non-empty, but the QR content below always
        // uses getId, so the two can differ.
        tvId.setText("ID " + (!TextUtils.isEmpty(userBean.premium_no) ? userBean.premium_no : userBean.getId()));
        // The size is two thirds of the screen width in pixels: a 1080 px wide screen gives a 720
        // px image. The encoding runs synchronously on the main thread.
        int size = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        ivCode.setImageBitmap(QRCodeEncoder.syncEncodeQRCode("userId22222:" + userBean.getId(), size));
    }
}
