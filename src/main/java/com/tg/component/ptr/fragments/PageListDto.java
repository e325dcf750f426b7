package com.tg.component.ptr.fragments;

import java.util.List;

/**
 * One page of a list: its items, the key of the next page and whether more pages follow.
 */
public class PageListDto<T> {
    public List<T> dataList;
    public String pageKey;
    public boolean hasMore;

    public String getPageKey() {
        return pageKey;
    }

    /**
     * PageListDtoStatic overrides this method, so read hasMore() rather than the field.
     */
    public boolean hasMore() {
        return hasMore;
    }
}
