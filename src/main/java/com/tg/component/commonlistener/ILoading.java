/*
 * Contract for something that can be started, stopped, or stopped immediately.
 */
package com.tg.component.commonlistener;

public interface ILoading {

    void start();

    void stop();

    void stopImmediately();
}
