/*
 * Runs an RxCall for each subscriber. Every subscription clones the stored call, executes the
 * clone synchronously, and emits its one result followed by completion, or the error it threw.
 */
package com.tg.baselib.rx;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.exceptions.Exceptions;

class RxCallOnSubscribe<T> implements ObservableOnSubscribe<T> {
    final RxCall<T> mRxCall;

    public RxCallOnSubscribe(RxCall<T> rxCall) {
        this.mRxCall = rxCall;
    }

    @Override
    public void subscribe(ObservableEmitter<T> e) throws Exception {
        // Cloning leaves mRxCall itself unexecuted, so the same Observable can be subscribed to
        // again and again.
        RxCall<T> call = mRxCall.clone();
        // Disposal cancels the clone that actually runs.
        e.setCancellable(call);
        if (e.isDisposed()) {
            return;
        }
        try {
            T result = call.execute();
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
    }
}
