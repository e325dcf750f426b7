/*
 * Full-screen, swipeable viewer for a list of image paths or URLs. The static starters reduce
 * ImageItem lists to path strings and pass them with a start index as intent extras. onCreate
 * copies them into mPaths, which backs a ViewPager adapter that builds one ImageView per page and
 * loads it with Glide. A page-change listener keeps the "n/total" counter in step, and tapping any
 * image finishes the activity.
 */
package com.app.im.ui.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.im.R;
import com.bumptech.glide.Glide;
import com.lqr.imagepicker.bean.ImageItem;
import com.tg.component.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows one or several images full screen, paged, opening at the given index; a tap closes it.
 */
public class ImageShowActivity extends BaseActivity {

    /**
     * Holds its own copy of the "paths" extra; it stays empty when the extra is missing, which
     * gives a pager with no pages.
     */
    private final ArrayList<String> mPaths = new ArrayList<>();

    public static void startActivity(Context context, ArrayList<ImageItem> images, int index) {
        ArrayList<String> paths = new ArrayList<>();
        for (ImageItem item : images) {
            paths.add(item.path);
        }
        startActivityString(context, paths, index);
    }

    public static void startActivityString(Context context, ArrayList<String> paths, int index) {
        Intent intent = new Intent(context, ImageShowActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("paths");
        if (paths != null) mPaths.addAll(paths);
        ViewPager viewPager = findViewById(R.id.viewPager);
        TextView tvIndex = findViewById(R.id.tv_index);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPaths.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Pages are keyed by the ImageView itself, which is the object instantiateItem
                // returns.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String path = mPaths.get(position);
                // A value starting with "/" is treated as a local file and wrapped in a File;
                // anything else, such as an http URL, is given to Glide as a string.
                Glide.with(ImageShowActivity.this).load(path != null && path.startsWith("/") ? new File(path) : path).into(imageView);
                imageView.setOnClickListener(v -> finish());
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Detaches pages the pager no longer keeps, so only nearby images stay in the
                // container.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tvIndex.setText((position + 1) + "/" + mPaths.size());
            }
        });
        // Clamps the requested index into 0..size-1: index 5 with 3 paths becomes 2, and -1
        // becomes 0. With no paths, min yields -1 and max lifts it to 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra("index", 0), mPaths.size() - 1));
        // Selecting the item that is already current, such as index 0, does not fire
        // onPageSelected, so the counter is also set directly below.
        viewPager.setCurrentItem(index, false);
        // Shows "3/5" for index 2 of 5 paths, and nothing when there are no images.
        tvIndex.setText(mPaths.isEmpty() ? "" : (index + 1) + "/" + mPaths.size());
    }
}
