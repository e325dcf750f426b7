/*
 * Shows the signed-in user's avatar, display name and id, and lets the user change the avatar or
 * the name. initData fetches the profile into mUserBean. A picked avatar comes back through
 * setImagePathCallback, is previewed at once and uploaded, and the returned file id is written
 * into mUserBean. A name change is made in UpdateNameActivity and arrives here as an
 * UpdateUserInfoEvent. Both paths set isUpdate and call requestNetwork, which sends the current
 * mUserBean with setUserInfo and then announces the change with a TYPE_UPDATE_INFO event.
 */
package com.valvabex.cn.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lqr.imagepicker.bean.ImageItem;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.StatusBarUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.UserBean;
import com.valvabex.cn.event.UpdateUserInfoEvent;

import java.util.List;
import java.util.Map;

public class MyInfoActivity extends BaseActivity {

    private TextView name;
    private ImageView avatar;
    /**
     * Starts as an empty bean so that edits made before the profile request returns still have an
     * object to write into; it is replaced whole when getUserInfo answers.
     */
    private UserBean mUserBean = new UserBean();
    /**
     * Marks that mUserBean holds an edit not yet sent; requestNetwork uses it and then clears it.
     */
    private boolean isUpdate = false;
    /**
     * Selects what a picked image is for; setImagePathCallback handles only 0, the avatar.
     */
    private int mImageType = 0;
    private TextView userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusTextColor(false, mActivity);
        setContentView(R.layout.activity_my_info);
        initView();
        setOnClick();
        onEvent();
        initData();
    }

    private void onEvent() {
        // Only TYPE_UPDATE_NAME events are acted on. The name is copied from the event into the
        // view and into mUserBean before saving, so the other fields sent are whatever mUserBean
        // holds at that moment.
        subscribeEvent(UpdateUserInfoEvent.class, updateUserInfoEvent -> {
            if (updateUserInfoEvent.getType() == UpdateUserInfoEvent.TYPE_UPDATE_NAME) {
                name.setText(updateUserInfoEvent.getObject().toString());
                mUserBean.setName(name.getText().toString());
                isUpdate = true;
                requestNetwork();
            }
        });
    }

    private void initData() {
        requestUserData();
    }

    private void setOnClick() {
        avatar.setOnClickListener(view -> selectAvtar());

        name.setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, UpdateNameActivity.class);
            // The current name is passed so that UpdateNameActivity opens with it already filled
            // in.
            intent.putExtra("text", name.getText().toString());
            startActivity(intent);
        });
    }

    private void initView() {
        avatar = (ImageView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.name);
        userId = (TextView) findViewById(R.id.userId);

        findViewById(R.id.status_bar).getLayoutParams().height = StatusBarUtil.getStatusHeight(mActivity);
        findViewById(R.id.title_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void selectAvtar() {
        // Setting the type to 0 before the picker opens routes the result to the avatar branch of
        // setImagePathCallback.
        mImageType = 0;
        showCameraAndAlbumDialog(1, true);
    }

    //拍照,裁剪完成回调
    @Override
    protected void setImagePathCallback(List<ImageItem> imageItems) {
        super.setImagePathCallback(imageItems);
        // Only the first item is used; an empty list or a blank path does nothing.
        if (imageItems != null && imageItems.size() > 0) {
            String imagePath = imageItems.get(0).path;
            if (!TextUtils.isEmpty(imagePath)) {
                if (mImageType == 0) {
                    // The local file is shown at once, before the upload finishes; if the upload
                    // fails, this preview stays and nothing is saved.
                    GlideUtils.loadHeadImage(mActivity, imagePath, avatar);
                    uploadFile(1, imagePath);


                }

            }
        }
    }


    private void requestUserData() {

        // The profile request carries no parameters.
        Map<String, Object> map = new ArrayMap<>();
        HttpUtil.post("user", "getUserInfo", map, UserBean.class, new HttpUtil.Responses<UserBean>() {
            @Override
            public void onResponse(String module, UserBean userBean) {
                if (userBean != null) {
                    mUserBean = userBean;
                    setUserInfo();
                }
            }

            @Override
            public void onFail(int code, String err) {

            }
        });
    }



    public void requestSaveUserData() {
        if (mUserBean == null) return;
        Map<String, Object> map = new ArrayMap<>();
        // An empty name or avatar is left out of the request rather than sent blank.
        if (!TextUtils.isEmpty(mUserBean.getName())) {
            map.put("name", mUserBean.getName());
        }
        if (!TextUtils.isEmpty(mUserBean.getAvatar())) {
            map.put("avatar", mUserBean.getAvatar());
        }
        HttpUtil.post("user", "setUserInfo", map, UserBean.class, new HttpUtil.Responses<UserBean>() {
            @Override
            public void onResponse(String module, UserBean userBean) {
                // The response body is ignored; success is only announced through this event.
                EventBus.getDefault().post(new UpdateUserInfoEvent(UpdateUserInfoEvent.TYPE_UPDATE_INFO, 0));

            }

            @Override
            public void onFail(int code, String err) {

            }
        });
    }

    private void setUserInfo() {
        if (mUserBean.getAvatar() != null && mUserBean.getAvatar().contains("http")) {
            GlideUtils.loadHeadImage(mActivity, mUserBean.getAvatar(), avatar);
        } else {
            GlideUtils.loadHeadImage(mActivity, AppPreferences.getOssurl(mActivity) + mUserBean.getAvatar(), avatar);
        }
        name.setText(mUserBean.getShowName());

        // premium_no is shown instead of the plain id whenever it is non-empty.
        userId.setText(TextUtils.isEmpty(mUserBean.premium_no) ? mUserBean.getId() : mUserBean.premium_no);


    }


    private void uploadFile(int type, String filePath) {
        HttpUtil.uploadFile(6, filePath, new HttpUtil.UploadFileResponses() {
            @Override
            public void onResponse(String fileId, String fileUrl) {
                // Type 1 stores the uploaded file id, not its URL, as the avatar; type 2 stores it
                // as the background.
                if (type == 1) {
                    mUserBean.setAvatar(fileId);
                } else if (type == 2) {
                    mUserBean.setBackground(fileId);
                }
                isUpdate = true;
                requestNetwork();
            }

            @Override
            public void onFail(int code, String err) {

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends only when an edit is pending, then clears the flag so a repeated call does not send
     * again.
     */
    private void requestNetwork() {
        if (isUpdate) {
            requestSaveUserData();
        }
        isUpdate = false;
    }

}
