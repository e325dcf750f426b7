package com.tg.component.ptr.fragments;

/**
 * A page that says whether it is the last one, as the pages the app assembles itself do.
 */
public class PageListDtoStatic<T> extends PageListDto<T> {
    public boolean isLastPage;

    @Override
    public boolean hasMore() {
        // The inherited hasMore field is ignored here; only isLastPage decides.
        return !isLastPage;
    }
}
