/*
 * Publish/subscribe hub on an RxJava subject: post pushes an event to the current subscribers,
 * observe yields every event and observeEvents only those of one class. getDefault lazily builds
 * one shared bus with double-checked locking on a volatile field.
 */
package com.tg.baselib.event;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

public class EventBus {

    private final Subject<IBaseEvent> mSubject;
    private static volatile EventBus sInstance = null;


    public EventBus() {
        // A PublishSubject replays nothing, so subscribers see only events posted after they
        // subscribe.
        this(PublishSubject.create());
    }

    public EventBus(Subject<IBaseEvent> _bus) {
        this.mSubject = _bus;
    }

    public static EventBus getDefault() {
        if (sInstance == null) {
            synchronized (EventBus.class) {
                if (sInstance == null) {
                    sInstance = new EventBus();
                }
            }
        }
        return sInstance;
    }

    public <E extends IBaseEvent> void post(E event) {
        mSubject.onNext(event);
    }

    public Observable<IBaseEvent> observe() {
        return mSubject;
    }

    public <E extends IBaseEvent> Observable<E> observeEvents(Class<E> eventType) {
        return mSubject.ofType(eventType);
    }



}
