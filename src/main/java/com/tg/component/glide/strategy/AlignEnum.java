/*
 * Enumerates alignment choices: a default plus several crop and fit modes.
 */
package com.tg.component.glide.strategy;

public enum AlignEnum {
    DEFAULT,
    CENTER_CROP,
    CENTER_INSIDE,
    FIT_CENTER,
    CIRCLE_CROP
}
