/*
 * An activity whose only job is hosting the cart fragment.
 */
package com.valvabex.cn.goods;

import android.os.Bundle;

import com.tg.component.base.BaseActivity;
import com.valvabex.cn.R;
import com.valvabex.cn.home.CartListFragment;

/**
 * 购物车: a screen of its own around CartListFragment, opened from the mall.
 */
public class CartListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_list);
        // After recreation the FragmentManager restores the fragment itself, so adding only when
        // the container is empty avoids a second cart stacked on the first.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new CartListFragment())
                    .commit();
        }
    }
}
