/*
 * Picker item that wraps one string and shows that same string as its display content.
 */
package com.tg.component.bean;

import com.tg.component.pickerview.bean.AbstractPickerBean;

public class MyAbstractPickerBean extends AbstractPickerBean {
    public String text;

    public MyAbstractPickerBean(String text) {
        this.text = text;
    }

    @Override
    public String showContent() {
        return text;
    }

}
