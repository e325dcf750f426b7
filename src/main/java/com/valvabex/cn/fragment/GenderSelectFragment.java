/*
 * Lets the user pick a gender from two radio buttons and hands the choice back to the calling
 * fragment. launch puts the current gender into the arguments and starts the host activity for a
 * result under the given request code. onViewCreated reads that value back and pre-checks the
 * matching button. A click on either button passes the chosen string to onResult, which sets
 * RESULT_OK with the choice and finishes the activity.
 */
package com.valvabex.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.tg.component.base.BaseFragment;
import com.tg.component.base.TitleBarFragmentActivity;
import com.valvabex.cn.R;

/**
 * 设置性别
 */

public class GenderSelectFragment extends BaseFragment implements View.OnClickListener {

    public static final String EXTRA_GENDER = "extra.gender";

    private RadioButton mRadioNan;
    private RadioButton mRadioNv;
    private String mGender;


    public static void launch(BaseFragment from, int requestCode, String gender) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GENDER, gender);
        Intent intent = TitleBarFragmentActivity.createIntent(from.getContext(), "选择性别", bundle, GenderSelectFragment.class);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_gender_select;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGender = getArguments().getString(EXTRA_GENDER);

        mRadioNan = findViewById(R.id.radio_nan);
        mRadioNv = findViewById(R.id.radio_nv);

        // Any value other than 男, including an empty one, pre-checks the female button.
        if (mGender.equals("男")) {
            mRadioNan.setChecked(true);
        } else {
            mRadioNv.setChecked(true);
        }
        mRadioNan.setOnClickListener(this);
        mRadioNv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_nan:
                onResult("男");
                // Unchecking the other button keeps only one checked while the activity closes.
                mRadioNv.setChecked(false);
                break;
            case R.id.radio_nv:
                onResult("女");
                mRadioNan.setChecked(false);
                break;
        }
    }


    private void onResult(String content) {
        Intent intent = new Intent();
        // The caller reads the choice under the key extra.content, not under EXTRA_GENDER.
        intent.putExtra("extra.content", content);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
