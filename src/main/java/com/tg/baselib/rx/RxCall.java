package com.tg.baselib.rx;

import io.reactivex.rxjava3.functions.Cancellable;

/**
 * A cancellable call that can be copied so each subscription runs its own copy.
 */
public interface RxCall<T> extends Cancellable {
    /**
     * 执行请求
     * @return 返回值
     * @throws Throwable 异常
     */
    T execute() throws Throwable;

    /**
     * 拷贝一份 RxCall
     * @return RxCall
     */
    RxCall<T> clone();
}
