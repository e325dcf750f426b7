package com.tg.component.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the screens that host fragments: back goes first to a shown fragment that handles it
 * ({@link OnBackStackListener}).
 */
public class BaseFragmentActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        // The first added, shown fragment that returns true ends the back press. Otherwise the
        // activity's own onBackStack decides before the default.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden() && fragment instanceof OnBackStackListener
                    && ((OnBackStackListener) fragment).onBackStack()) {
                return;
            }
        }
        if (!onBackStack()) {
            super.onBackPressed();
        }
    }
}
