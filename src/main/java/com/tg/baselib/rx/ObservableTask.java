/*
 * Blocking work run by ObservableHelper.create at subscription; anything it throws becomes
 * onError.
 */
package com.tg.baselib.rx;

public interface ObservableTask<T> {
    T call() throws Throwable;
}
