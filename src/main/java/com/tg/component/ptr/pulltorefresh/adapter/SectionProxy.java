/*
 * Describes one named, tagged group of items of type T for sectioned lists.
 */
package com.tg.component.ptr.pulltorefresh.adapter;

import java.util.List;

/**
 * 分组数据
 * @param <T>
 */
public interface SectionProxy<T> {
    public String getName();

    public Object getTag();

    public List<T> getItems();
}
