/*
 * Adds a title bar to the intent-driven fragment host by swapping in a layout that contains one.
 * super.onCreate sets that layout and adds the fragment; then this onCreate fills the bar from
 * EXTRA_TITLE and routes the bar's back action to onBackPressed.
 */
package com.tg.component.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tg.component.R;
import com.tg.component.views.AppTitleBar;

/**
 * Shows the fragment class given in its intent under a title bar carrying the given title; the
 * bar's back button acts as the back key.
 */
public class TitleBarFragmentActivity extends CommonFragmentActivity {

    public static final String EXTRA_TITLE = "extra.title";

    private AppTitleBar mTitleBar;

    public static Intent createIntent(Context context, String title,
                                      Bundle fragParams, Class<? extends Fragment> fragCls) {
        Intent intent = new Intent(context, TitleBarFragmentActivity.class);
        if (title != null) intent.putExtra(EXTRA_TITLE, title);
        // The activity name is passed as null, so only EXTRA_TITLE labels this screen.
        return fillIntent(intent, null, fragParams, fragCls);
    }

    @Override
    protected int getMainLayoutResourceId() {
        return R.layout.activity_titlebar_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to follow super.onCreate, because the bar exists only after the content view is set.
        AppTitleBar titleBar = getTitleBar();
        titleBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        titleBar.setBackListener(() -> {
            onBackPressed();
            return true;
        });
    }

    /**
     * Looked up once and cached; fragments reach it through BaseFragment.getTitleBar.
     */
    public AppTitleBar getTitleBar() {
        if (mTitleBar == null) {
            mTitleBar = findViewById(R.id.title_bar);
        }
        return mTitleBar;
    }
}
