package com.tg.component.bean;

/**
 * One entry of the chat keyboard's function panel: icon, label and the tag the click dispatches on.
 */
public class FunctionBean {

    /**
     * A drawable resource id; the adapter passes it to setImageResource.
     */
    private int icon;
    private String name;
    private String tag;

    /**
     * Leaves the tag null, so anything dispatching on the tag must allow for null.
     */
    public FunctionBean(int icon, String name) {
        this(icon, name, null);
    }

    public FunctionBean(int icon, String name, String tag) {
        this.icon = icon;
        this.name = name;
        this.tag = tag;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }
}
