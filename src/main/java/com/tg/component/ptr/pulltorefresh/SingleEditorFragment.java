/*
 * Shows a single text field and returns its trimmed text to the calling fragment. Each launch
 * overload passes its arguments to launchSet. launchSet puts the optional placeholder,
 * description, input type and length limit in a Bundle and starts a TitleBarFragmentActivity
 * hosting this fragment for a result. onViewCreated reads those extras to fill and configure the
 * field and adds a right-hand button to the title bar. That button returns the text under
 * EXTRA_CONTENT with RESULT_OK, while back finishes the activity without setting a result.
 */
package com.tg.component.ptr.pulltorefresh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tg.component.R;
import com.tg.component.base.BaseFragment;
import com.tg.component.base.OnBackStackListener;
import com.tg.component.base.TitleBarFragmentActivity;
import com.tg.component.helper.ActivityUIHelper;
import com.tg.component.utils.ActivityUtils;
import com.tg.component.views.AppTitleBar;

/**
 * 显示单行编辑框，当获取到文字并点击完成时，内容保存在 ${@link #EXTRA_CONTENT}
 * <br/>
 * 可通过 ${@link #launch(String, String, Fragment, int)} 方法启动
 */
public class SingleEditorFragment extends BaseFragment implements View.OnClickListener, OnBackStackListener {
    /**
     * Result key under which onClick returns the trimmed text.
     */
    public static final String EXTRA_CONTENT = "extra.content";
    /**
     * The value under this key becomes the field's starting text, with the cursor placed at its
     * end.
     */
    public static final String EXTRA_PLACE_HOLDER = "extra.placeholder";
    public static final String EXTRA_DESCRIPTION = "extra.desc";
    public static final String EXTRA_INPUT_TYPE = "extra.input";
    public static final String EXTRA_INPUT_LENGTH = "extra.length";
    private AppTitleBar mTitleBar;

    private EditText mContent;
    private View mRightViewBar;

    public static void launch(String title, String placeholder, Fragment fragment, int reqCode) {
        // The description is null here, so only the placeholder can lead to arguments being
        // created.
        launch(title, placeholder, null, fragment, reqCode);
    }
    public static void launch(String title, int length,String placeholder, Fragment fragment, int reqCode) {
        // The length becomes a maximum character count only when it is above zero. An input type
        // of 0 keeps the layout's own type.
        launchSet(title, length,placeholder, null, 0, fragment, reqCode);
    }
    public static void launch(String title, String placeholder, int input, Fragment fragment, int reqCode) {
        launchSet(title, -1,placeholder, null, input, fragment, reqCode);
    }

    public static void launch(String title, String placeholder, String desc, Fragment fragment, int reqCode) {
        launchSet(title, -1,placeholder, desc, 0, fragment, reqCode);
    }

    public static void launch(String title, int length,String placeholder, String desc, Fragment fragment, int reqCode){
        launchSet(title, length,placeholder, desc, 0, fragment, reqCode);
    }
    public static void launch(String title, String placeholder, String desc, int input, Fragment fragment, int reqCode) {
        launchSet(title,-1, placeholder, desc, input, fragment, reqCode);
    }
    public static void launch(String title, int length,String placeholder, String desc, int input, Fragment fragment, int reqCode) {
        launchSet(title,length, placeholder, desc, input, fragment, reqCode);
    }

    /**
     * A Bundle is built only when some option differs from its default: a non-null string, a
     * nonzero input type or a positive length. Otherwise the arguments are null. For example,
     * title "Name", length 20 and nothing else give a Bundle holding only EXTRA_INPUT_LENGTH = 20.
     */
    private static void launchSet(String title,int inputLength, String placeholder, String desc, int input, Fragment fragment, int reqCode) {
        Bundle bundle = null;
        if (placeholder != null
                || desc != null
                || input != 0
                || inputLength > 0) {
            bundle = new Bundle();
            if (placeholder != null) {
                bundle.putString(EXTRA_PLACE_HOLDER, placeholder);
            }
            if (desc != null) {
                bundle.putString(EXTRA_DESCRIPTION, desc);
            }
            if (input != 0) {
                bundle.putInt(EXTRA_INPUT_TYPE, input);
            }
            if (inputLength > 0){
                bundle.putInt(EXTRA_INPUT_LENGTH,inputLength);
            }
        }
        // The title goes to the host activity's title bar, and onClick later reads it back from
        // there.
        Intent intent = TitleBarFragmentActivity.createIntent(fragment.getActivity(), title,
                bundle, SingleEditorFragment.class);
        fragment.startActivityForResult(intent, reqCode);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = this.getTitleBar();
        // setRightViewBar is given this fragment, so the button's clicks reach onClick.
        mRightViewBar = View.inflate(getActivity(), R.layout.title_bar_btn_right_tip,null);
        mTitleBar.setRightViewBar(mRightViewBar, this);
        mContent = view.findViewById(R.id.et_content);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String placeholder = bundle.getString(EXTRA_PLACE_HOLDER, null);
            // An empty placeholder is ignored. Otherwise the cursor is placed after the prefilled
            // text so typing continues it.
            if (!TextUtils.isEmpty(placeholder)) {
                mContent.setText(placeholder);
                mContent.setSelection(placeholder.length());
            }
            String desc = bundle.getString(EXTRA_DESCRIPTION, null);
            // Any non-null description, even an empty one, makes the description view visible.
            if (desc != null) {
                TextView tv = view.findViewById(R.id.tv_desc);
                tv.setVisibility(View.VISIBLE);
                tv.setText(desc);
            }
            // containsKey is used because launchSet stores the input type only when it is nonzero.
            if (bundle.containsKey(EXTRA_INPUT_TYPE)) {
                mContent.setInputType(bundle.getInt(EXTRA_INPUT_TYPE));
            }
            if (bundle.containsKey(EXTRA_INPUT_LENGTH)){
                // The filters set here replace any the layout defined, leaving a single length
                // limit.
                mContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(bundle.getInt(EXTRA_INPUT_LENGTH))});
            }
        }
    }

    @Override
    public void onClick(View v) {
        String content = mContent.getText().toString().trim();
        // Empty input is blocked with a toast that names the current title, except when the title
        // equals this one literal, where an empty result is allowed.
        if (TextUtils.isEmpty(content) && !getTitleBar().getTitle().equals("设置备注")) {
            ActivityUIHelper.toast(getString(R.string.common_empty_hint, getTitleBar().getTitle()), getActivity());
            return;
        }
        // The keyboard is hidden before the activity closes, and the text is returned with
        // RESULT_OK.
        ActivityUtils.hideKeyBoard(getActivity());
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CONTENT, content);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public boolean onBackStack() {
        // Back is consumed by returning true. No result is set here, so the text is not returned.
        ActivityUtils.hideKeyBoard(getActivity());
        getActivity().finish();
        return true;
    }
}
