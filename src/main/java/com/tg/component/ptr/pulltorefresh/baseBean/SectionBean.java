/*
 * A plain section holder read through the SectionProxy getters; its natural order compares names.
 */
package com.tg.component.ptr.pulltorefresh.baseBean;

import com.tg.component.ptr.pulltorefresh.adapter.SectionProxy;

import java.util.List;

/**
 * A named section of items; sections sort by name.
 */
public class SectionBean<T> implements SectionProxy<T>, Comparable<SectionBean<T>> {
    public String name;
    public Object tag;
    public List<T> items;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public List<T> getItems() {
        return items;
    }

    @Override
    public int compareTo(SectionBean<T> other) {
        // A null name sorts before any named section and two null names are equal, e.g. null
        // against "A" gives -1, "A" against null gives 1.
        if (name == null || other.name == null) {
            return name == null ? (other.name == null ? 0 : -1) : 1;
        }
        return name.compareTo(other.name);
    }
}
