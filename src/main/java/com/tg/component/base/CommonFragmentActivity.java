package com.tg.component.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tg.component.R;

/**
 * Shows the fragment class given in its intent ({@link #EXTRA_FRAGCLS}); the intent's other
 * extras become the fragment's arguments.
 */
public class CommonFragmentActivity extends BaseFragmentActivity {

    public static final String EXTRA_FRAGCLS = "extra.fragcls";
    public static final String EXTRA_ACTIVITY_NAME = "extra.activityname";

    public static Intent createIntent(Context context, String activityName,
                                      Bundle fragParams, Class<? extends Fragment> fragCls) {
        return fillIntent(new Intent(context, CommonFragmentActivity.class), activityName, fragParams, fragCls);
    }

    /**
     * fragParams are put last, so a param named like EXTRA_ACTIVITY_NAME or EXTRA_FRAGCLS replaces
     * that value.
     */
    static Intent fillIntent(Intent intent, String activityName, Bundle fragParams, Class<? extends Fragment> fragCls) {
        if (activityName != null) intent.putExtra(EXTRA_ACTIVITY_NAME, activityName);
        intent.putExtra(EXTRA_FRAGCLS, fragCls);
        if (fragParams != null) intent.putExtras(fragParams);
        return intent;
    }

    /**
     * The layout of the screen: the fragment goes into its view with id fragment_container, or
     * over the whole layout when it has none.
     */
    protected int getMainLayoutResourceId() {
        return R.layout.activity_common_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getMainLayoutResourceId());
        Intent intent = getIntent();
        mActivityName = intent.getStringExtra(EXTRA_ACTIVITY_NAME);
        // After a restart the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            // Without a fragment class the screen has nothing to show, so it finishes.
            Class<?> fragCls = (Class<?>) intent.getSerializableExtra(EXTRA_FRAGCLS);
            if (fragCls == null) {
                finish();
                return;
            }
            // Goes through the manager's FragmentFactory, so the same factory that recreates the
            // fragment after a restart builds it here.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), fragCls.getName());
            // All extras become the arguments, including EXTRA_FRAGCLS and EXTRA_ACTIVITY_NAME.
            fragment.setArguments(intent.getExtras());
            int containerId = findViewById(R.id.fragment_container) != null
                    ? R.id.fragment_container : android.R.id.content;
            getSupportFragmentManager().beginTransaction()
                    .add(containerId, fragment)
                    .commit();
        }
    }
}
