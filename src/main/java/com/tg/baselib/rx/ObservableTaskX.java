/*
 * Like ObservableTask, but the call receives the argument that was passed to
 * ObservableHelper.create.
 */
package com.tg.baselib.rx;

public interface ObservableTaskX<T,P> {
    T call(P obj) throws Throwable;
}
