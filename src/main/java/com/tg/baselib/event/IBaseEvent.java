/*
 * Marker type that every event handed to EventBus.post must implement.
 */
package com.tg.baselib.event;

public interface IBaseEvent {


}
