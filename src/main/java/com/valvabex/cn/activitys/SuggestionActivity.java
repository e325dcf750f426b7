/*
 * Collects a suggestion or a report from the user and submits it to the server. start() passes a
 * fromType extra, and a value of 1 switches the title to the report wording. The user picks a
 * category from a fixed picker and types a description, and a counter tracks its length. The user
 * can also attach up to three images; each image slot goes through the permission request and the
 * image picker and comes back through onActivityResult with its own request code. On submit, the
 * description is validated and the optional userId and groupId extras are added. Any images are
 * uploaded first, and then the map is posted to the user/suggestion endpoint, with a progress
 * dialog shown until a response arrives.
 */
package com.valvabex.cn.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.bean.ImageItem;
import com.tg.component.base.BaseActivity;
import com.tg.component.bean.BaseBean;
import com.tg.component.bean.MyAbstractPickerBean;
import com.tg.component.glide.GlideUtils;
import com.tg.component.helper.ToastUtil;
import com.tg.component.pickerview.wheel.CommonPickerDialog;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 建议/举报
 */
public class SuggestionActivity extends BaseActivity implements TextWatcher {


    private TextView textType;
    private EditText contentEt;
    private TextView textNum;
    private ImageView addImg1;
    private ImageView addImg2;
    private ImageView addImg3;
    private Button btnSubmit;
    private String img1,img2,img3;
    private TitleLayout titleLayout;


    /**
     * @param context
     * @param fromType 0 建议，1 举报
     */
    public static void start(Context context, int fromType) {
        // onCreate reads the fromType extra. A value of 1 sets the report title; 0, or any other
        // value, keeps the title from the layout.
        Intent intent = new Intent(context, SuggestionActivity.class);
        intent.putExtra("fromType", fromType);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        initView();
        setOnClick();
        // A missing extra reads as 0, so the title is not changed.
        if (getIntent().getIntExtra("fromType", 0) == 1) {
            titleLayout.setTitle("举报");
        }

    }

    private void setOnClick() {
        textType.setOnClickListener(view -> {
            selectType();
        });
        // Each slot passes its own request code (11, 12 or 13), so onActivityResult knows which
        // path field and ImageView to fill.
        addImg1.setOnClickListener(view -> {
            addImg(11);
        });
        addImg2.setOnClickListener(view -> {
            addImg(12);
        });
        addImg3.setOnClickListener(view -> {
            addImg(13);
        });
        contentEt.addTextChangedListener(this);

        btnSubmit.setOnClickListener(view -> {
            post();
        });
    }

    private void post() {
        Map<String, Object> map = new HashMap<>();
        // The type is whatever the label currently shows. If no category was picked, the label's
        // initial layout text is sent.
        map.put("type", textType.getText().toString());//类型

        String content = contentEt.getText().toString().trim();
        // Empty or whitespace-only content returns here, before the progress dialog is shown, so
        // nothing needs to be dismissed.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.toast(mActivity, "请输入问题描述");
            return;
        }
        map.put("content", content);//内容描述

        // These values are added only when the launching Intent carries non-empty extras. start()
        // sets only fromType, so they arrive only from callers that build the Intent themselves.
        String userId = getIntent().getStringExtra("userId");
        String groupId = getIntent().getStringExtra("groupId");
        if(!TextUtils.isEmpty(userId)){
            map.put("userId", userId);
        }
        if(!TextUtils.isEmpty(groupId)){
            map.put("groupId", groupId);
        }

        // From here on, every path dismisses the progress dialog: upload failure, post success and
        // post failure.
        showProgress("提交中");
        if (TextUtils.isEmpty(img1) && TextUtils.isEmpty(img2) && TextUtils.isEmpty(img3)) {
            postContent(map);
        } else {//有选择图片
            // Only non-empty slots are collected, in slot order. For example, images in slots 1
            // and 3 give the list [img1, img3].
            ArrayList<String> urls = new ArrayList<>();
            if(!TextUtils.isEmpty(img1)){
                urls.add(img1);
            }
            if(!TextUtils.isEmpty(img2)){
                urls.add(img2);
            }
            if(!TextUtils.isEmpty(img3)){
                urls.add(img3);
            }
            // The form is posted only after the upload succeeds, and the upload's resultData is
            // stored under "img". If the upload fails, only the progress dialog is dismissed, and
            // the form stays filled in so the user can submit again.
            HttpUtil.uploadImages(7, urls, new HttpUtil.UploadFileResponses() {
                @Override
                public void onResponse(String resultData, String fileUrl) {
                    map.put("img", resultData);
                    postContent(map);
                }

                @Override
                public void onFail(int resultCode, String resultMsg) {
                    dismissProgress();
                }
            });

        }

    }

    private void postContent(Map<String, Object> map) {
        // On success the user sees a toast and the screen closes. On failure only the progress
        // dialog closes, and the input is kept.
        HttpUtil.post("user", "suggestion", map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean userBean) {
                dismissProgress();
                ToastUtil.toast(mActivity, "提交成功");
                finish();
            }

            @Override
            public void onFail(int resultCode, String resultMsg) {
                dismissProgress();
            }
        });
    }

    private void addImg(int requestCode) {
        // Camera and storage permissions are requested together, and the picker opens only when
        // every requested permission is granted.
        XXPermissions.with(getContext())
                .permission("android.permission.CAMERA")
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            // Opens the picker for a single image, with a camera option and no
                            // cropping. The slot's requestCode is passed through so the result can
                            // be routed in onActivityResult.
                            ImagePicker.picker().enableMultiMode(1).showCamera(true).setIsCrop(false).pick(mActivity, requestCode);

                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A permanent denial shows the permission guide dialog. An ordinary denial
                        // does nothing, so the user can tap the slot again.
                        if (never) {
                            showPermissionGuideDialog(1);
                        }
                    }
                });

    }

    private void selectType() {
        // Offers five fixed categories. The picked text becomes the type label, which post() sends
        // as "type".
        List<MyAbstractPickerBean> list = new ArrayList<>();
        list.add(new MyAbstractPickerBean("投诉"));
        list.add(new MyAbstractPickerBean("功能异常"));
        list.add(new MyAbstractPickerBean("产品建议"));
        list.add(new MyAbstractPickerBean("用户投诉"));
        list.add(new MyAbstractPickerBean("群组投诉"));

        CommonPickerDialog pickerDialog = CommonPickerDialog.build(getContext());
        pickerDialog.setDataSource(list);
        pickerDialog.setOnPickerResultListener(new CommonPickerDialog.OnPickerResultListener() {
            @Override
            public void onPickerResult(List list) {
                // Only the first element of the picker result is used.
                MyAbstractPickerBean bean = (MyAbstractPickerBean) list.get(0);
                textType.setText(bean.text);
            }
        });
        pickerDialog.show();
    }

    private void initView() {
        titleLayout = findViewById(R.id.title_layout);
        textType = findViewById(R.id.text_type);
        contentEt = findViewById(R.id.content_et);
        textNum = findViewById(R.id.text_num);
        addImg1 = findViewById(R.id.add_img_1);
        addImg2 = findViewById(R.id.add_img_2);
        addImg3 = findViewById(R.id.add_img_3);
        btnSubmit = findViewById(R.id.btn_submit);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Shows the current length over 50; for example, 12 characters display as 12/50. The text
        // itself is not changed here.
        textNum.setText(contentEt.getText().length() + "/50");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that has no Intent data is ignored.
        if (data != null) {
            // The picker returns the selected items under "extra_result_items". Because selection
            // is single, only the first item is used.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null && images.size() > 0) {
                // The request code picks the slot. Picking again for the same slot replaces both
                // its path and its preview, and any other code is ignored.
                switch (requestCode) {
                    case 11:
                        img1 = images.get(0).path;
                        GlideUtils.loadImage(mActivity,images.get(0).path,addImg1);
                        break;
                    case 12:
                        img2 = images.get(0).path;
                        GlideUtils.loadImage(mActivity,images.get(0).path,addImg2);

                        break;
                    case 13:
                        img3 = images.get(0).path;
                        GlideUtils.loadImage(mActivity,images.get(0).path,addImg3);
                        break;
                }

            }

        }
    }
}
