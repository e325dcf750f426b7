/*
 * Callback reporting whether a load succeeded or failed, with the failure's cause.
 */
package com.tg.component.glide.strategy;

public interface ILoadListener {
    public abstract void onLoadSuccess();

    public abstract void onLoadFailed(Throwable e);
}
