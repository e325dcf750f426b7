/*
 * Final string keys with the "extra." prefix, for a title, activity name, disable-animation flag,
 * URL, volunteer value and fragment class.
 */
package com.tg.component.utils;

public class ComponentConstants {
    public final static String EXTRA_TITLE = "extra.title";
    public final static String EXTRA_ACTIVITY_NAME = "extra.activityname";
    public final static String EXTRA_DISABLE_ANIM = "extra.disable_anim";
    public final static String EXTRA_URL = "extra.url";
    public final static String EXTRA_VOLUNTEER = "extra.volunteer";

    public final static String EXTRA_FRAGMENT_CLASS = "extra.fragcls";
}
