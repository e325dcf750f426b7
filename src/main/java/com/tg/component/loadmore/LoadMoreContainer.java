package com.tg.component.loadmore;

/**
 * A view that loads more items when its list is scrolled to the end (cube-sdk load-more).
 */
public interface LoadMoreContainer extends in.srain.cube.views.loadmore.LoadMoreContainer {
}
