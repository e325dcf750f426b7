/*
 * Names the five disk caching choices a caller may select.
 */
package com.tg.component.glide.strategy;

/**
 * disk cache strategy
 */
public enum DiskCacheStrategyEnum {
    ALL,
    NONE,
    DATA,
    RESOURCE,
    AUTOMATIC
}
