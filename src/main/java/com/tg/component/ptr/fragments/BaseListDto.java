package com.tg.component.ptr.fragments;

import java.util.ArrayList;

/**
 * A list answered by the server under "list".
 */
public class BaseListDto<T> {
    /**
     * May be null; nothing here replaces it with an empty list.
     */
    public ArrayList<T> list;
}
