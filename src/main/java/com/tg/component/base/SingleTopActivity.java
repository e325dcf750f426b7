/*
 * Activity that hosts one fragment whose class is passed in its launching intent. The static
 * createIntent overloads build that intent from the fragment class, an optional activity name and
 * optional fragment arguments. The layout also has a background image and an extra view.
 * getIvBackGround reveals that view and returns the image for callers to fill.
 */
package com.tg.component.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.tg.component.R;

/**
 * 单fragment展示的activity
 *
 */
public class SingleTopActivity extends CommonFragmentActivity {

    final static String EXTRA_FRAGCLS = "extra.fragcls";

    public static Intent createIntent(Context context, Bundle fragParams
            , Class<? extends Fragment> fragCls) {
        // Delegates with a null activity name, so no name extra is written.
        return createIntent(context, null, fragParams, fragCls);
    }

    public static Intent createIntent(Context context, String activityName,
                                      Bundle fragParams, Class<? extends Fragment> fragCls) {
        Intent i = new Intent(context, SingleTopActivity.class);
        if (activityName != null) i.putExtra("extra.activityname", activityName);
        // A Class object is Serializable, so it is stored as a serializable extra.
        i.putExtra(EXTRA_FRAGCLS, fragCls);
        // The fragment arguments are merged into the same top-level extras, so a parameter named
        // "extra.fragcls" would overwrite the fragment class written above.
        if (fragParams != null) i.putExtras(fragParams);
        return i;
    }




    private ImageView mIvBg;

    private View mView ;

    @Override
    protected int getMainLayoutResourceId() {
        return R.layout.activity_singletop;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both views are only set here, so getIvBackGround must not be called before onCreate.
        mIvBg =  findViewById(R.id.iv_bg);
        mView =  findViewById(R.id.view);
    }

    public ImageView getIvBackGround() {
        // Calling this getter also makes mView visible, and nothing in this class hides it again.
        mView.setVisibility(View.VISIBLE);
        return mIvBg;
    }
}
