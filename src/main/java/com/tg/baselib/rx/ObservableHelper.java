/*
 * Wraps blocking work as cold Observables that run on each subscription and emit one result and
 * then complete, or emit the error the work threw. The first two overloads inline the work, with
 * or without an argument. The RxCall overload hands the work to RxCallOnSubscribe, which clones
 * the call for each subscriber.
 */
package com.tg.baselib.rx;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.exceptions.Exceptions;

public class ObservableHelper {

    public static <T> Observable<T> create(final ObservableTask<T> task) {
        return Observable.create(e -> {
            // Skips the task when the subscriber disposed before the work began.
            if (e.isDisposed()) {
                return;
            }
            try {
                final T result = task.call();
                // If the subscriber disposes during the call, the result is discarded. In RxJava 3
                // a null result is turned into a NullPointerException error instead of an item.
                if (!e.isDisposed()) {
                    e.onNext(result);
                }
            } catch (Throwable throwable) {
                // Fatal errors such as VirtualMachineError are rethrown rather than delivered, and
                // the return below keeps onComplete from following onError.
                Exceptions.throwIfFatal(throwable);
                if (!e.isDisposed()) {
                    e.onError(throwable);
                }
                return;
            }
            if (!e.isDisposed()) {
                e.onComplete();
            }
        });
    }

    public static <T,P> Observable<T> create(final ObservableTaskX<T,P> task,final P obj) {
        return Observable.create(e -> {
            if (e.isDisposed()) {
                return;
            }
            try {
                final T result = task.call(obj);
                if (!e.isDisposed()) {
                    e.onNext(result);
                }
            } catch (Throwable throwable) {
                Exceptions.throwIfFatal(throwable);
                if (!e.isDisposed()) {
                    e.onError(throwable);
                }
                return;
            }
            if (!e.isDisposed()) {
                e.onComplete();
            }
        });
    }

    /**
     * Creates an {@link Observable} from a cold {@code RxCall<T>}
     * 将一个 {@code RxCall<T>} 转换为 {@link Observable}
     * @param rxCall rxCall
     */
    public static <T> Observable<T> create(RxCall<T> rxCall) {
        RxCallOnSubscribe<T> onSubscribe = new RxCallOnSubscribe<>(rxCall);
        return Observable.create(onSubscribe);
    }
}
