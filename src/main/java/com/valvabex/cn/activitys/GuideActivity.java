/*
 * Runs the guide screen: a banner pages through four drawable images with small indicators and
 * fade-slide transitions. Its jump button sends the user to MainActivity when a session exists, or
 * to LoginActivity otherwise. Before closing, it saves the running app's version code as the guide
 * version in AppPreferences.
 */
package com.valvabex.cn.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.tg.baselib.utils.GlobalStateMgr;
import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.banner.anim.select.ZoomInEnter;
import com.tg.component.banner.transform.FadeSlideTransformer;
import com.tg.component.banner.widget.banner.SimpleGuideBanner;
import com.tg.component.base.BaseActivity;
import com.tg.component.utils.StatusBarUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private final static String TAG = GuideActivity.class.getSimpleName();

    SimpleGuideBanner mSgb;

    /**
     * Returns the four guide drawables as resource ids, in the order the banner shows them.
     */
    public static List<Object> getUsertGuides(){
        List<Object> objectList = new ArrayList<Object>();
        objectList.add(R.drawable.ic_guide_one);
        objectList.add(R.drawable.ic_guide_two);
        objectList.add(R.drawable.ic_guide_three);
        objectList.add(R.drawable.ic_guide_four);
        return objectList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mSgb =  (SimpleGuideBanner) findViewById(R.id.sgb);

        // Turns off fitsSystemWindows on the root and makes the status bar translucent, so the
        // guide images can draw under the status bar.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);

        setupBanner();
    }

    private void setupBanner() {
        mSgb.setIndicatorWidth(6)
                .setIndicatorHeight(6)
                .setIndicatorGap(12)
                .setIndicatorCornerRadius(3.5f)
                .setSelectAnimClass(ZoomInEnter.class)
                .setTransformerClass(FadeSlideTransformer.class)
                .barPadding(0, 10, 0, 10)
                .setSource(getUsertGuides())
                .startScroll();

        mSgb.setOnJumpClickListener(() -> {

            if (SessionHelper.isLoggedIn(getContext())) {
                startActivity(new Intent(getContext(),MainActivity.class));
            } else {
                startActivity(new Intent(getContext(), LoginActivity.class));
            }
            // The guide version is saved only when the user leaves through the jump button, after
            // the next screen has been started.
            AppPreferences.setGuideVersionCode(this, GlobalStateMgr.getVersionCode(this));
            // The guide closes, so back on the next screen does not show it again.
            finish();
            // Passing 0 for both animations replaces the default activity transition with none.
            overridePendingTransition(0, 0);
        });
    }

}
