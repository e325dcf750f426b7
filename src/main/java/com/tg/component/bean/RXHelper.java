package com.tg.component.bean;

import android.util.Log;

import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.IBaseEvent;
import com.tg.baselib.log.network.TResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The subscriptions a screen owns: requests, tasks and bus events, all disposed together by
 * {@link #unsubscribe()}.
 */
public class RXHelper {

    private static final String TAG = "RXHelper";
    /**
     * clear() disposes the held subscriptions but keeps the set open, so the helper takes new
     * subscriptions after unsubscribe().
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Runs a server request off the main thread and answers on it: code 0 hands the result to
     * onNext (it may be null), any other code reaches onError as a {@link TaskException}.
     */
    public <T> Disposable execute(Observable<TResponse<T>> observable, Consumer<? super T> onNext,
                                  Consumer<Throwable> onError) {
        return add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        response.setDeltaTime();
                        // onNext must not be null; BaseFragment substitutes a default.
                        onNext.accept(response.mData);
                    } else {
                        // Server errors and thrown errors both reach onError, as a TaskException
                        // or as the raw Throwable.
                        onError.accept(new TaskException(response.mErrorCode, response.mMessage));
                    }
                }, onError));
    }

    /**
     * Work on an io thread, result on the main thread.
     */
    public <T> Disposable executeUITask(Observable<T> onBackground, Consumer<? super T> onUiThread,
                                        Consumer<Throwable> onError) {
        return add(onBackground.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onUiThread, onError));
    }

    /**
     * Long work on a thread of its own, result on the main thread.
     */
    public <T> Disposable executeBkgTask(Observable<T> onBackground, Consumer<? super T> onUiThread,
                                         Consumer<Throwable> onError) {
        return add(onBackground.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onUiThread, onError));
    }

    public <E extends IBaseEvent> Disposable observeEvent(Class<E> eventType, Consumer<? super E> onNext,
                                                          Scheduler scheduler) {
        // Errors from the bus are only logged. An error still ends this subscription, so no
        // further events arrive.
        return add(EventBus.getDefault().observeEvents(eventType)
                .observeOn(scheduler)
                .subscribe(onNext, e -> Log.e(TAG, "event " + eventType.getSimpleName(), e)));
    }

    public void unsubscribeEvent(Disposable disposable) {
        if (disposable != null) {
            // remove() also disposes it. A disposable not held here is ignored.
            mDisposables.remove(disposable);
        }
    }

    public void unsubscribe() {
        mDisposables.clear();
    }

    /**
     * Every subscription passes through here, so unsubscribe() reaches all of them.
     */
    private Disposable add(Disposable disposable) {
        mDisposables.add(disposable);
        return disposable;
    }
}
