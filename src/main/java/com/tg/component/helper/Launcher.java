/*
 * Runtime class annotation that Jumper reads: value names the host activity, and an empty title or
 * activityName makes Jumper use the passed title or the fragment class name.
 */
package com.tg.component.helper;

import com.tg.component.base.BaseFragmentActivity;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Launcher {
    String title() default "";

    String activityName() default "";

    Class<? extends BaseFragmentActivity> value();
}
