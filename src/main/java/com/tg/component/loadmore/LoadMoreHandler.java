package com.tg.component.loadmore;

import android.view.View;

/**
 * cube-sdk's load-more handler, asked first whether a load may start now.
 */
public interface LoadMoreHandler extends in.srain.cube.views.loadmore.LoadMoreHandler {

    void onLoadMore(LoadMoreContainer loadMoreContainer);

    /**
     * Returning false ends the loading state without a load.
     */
    boolean checkCanDoLoadMore(LoadMoreContainerBase container, View content);

    /**
     * cube-sdk calls this one; the container it passes must implement this package's
     * LoadMoreContainer.
     */
    @Override
    default void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer loadMoreContainer) {
        onLoadMore((LoadMoreContainer) loadMoreContainer);
    }
}
