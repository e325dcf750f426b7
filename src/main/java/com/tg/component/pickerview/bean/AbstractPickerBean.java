package com.tg.component.pickerview.bean;

/**
 * An entry of a picker wheel; the wheel shows its showContent().
 */
public abstract class AbstractPickerBean {

    /**
     * Text of this entry on the wheel, read for every entry each time the data source is set.
     */
    public abstract String showContent();
}
