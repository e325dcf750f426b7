/*
 * Base ViewPager adapter that holds a typed item list and removes page views when they are
 * destroyed. destroyItem casts the page object to a View and isViewFromObject compares by
 * identity. So whatever creates a page must add its view to the container and return that same
 * view.
 */
package com.tg.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BasePagerAdapter<T> extends PagerAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;

    protected List<T> mList;

    public BasePagerAdapter(Context context) {
        this(context, null);
    }

    public BasePagerAdapter(Context context, List<T> dataList) {
        // Keeps the application context, while the inflater comes from the given context so
        // inflated views use that context's theme.
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        mList = dataList;
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }


    public void replaceAllItems(List<T> itemList) {
        // When the caller passes the adapter's own list, it is copied first. Without the copy,
        // clear() below would empty the source before addAll runs.
        if (itemList != null && itemList == mList) {
            itemList = new ArrayList<>(itemList);
        }
        if (mList == null) {
            mList = new ArrayList<>();
        } else {
            mList.clear();
        }
        if (itemList != null) {
            mList.addAll(itemList);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    public List<T> getDataList() {
        return mList;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every item as gone makes ViewPager destroy and recreate all pages on
        // notifyDataSetChanged, so replaced data is always shown.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list, as left by the one-argument constructor, counts as zero pages.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }
}
