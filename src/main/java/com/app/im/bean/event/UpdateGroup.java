/*
 * Field-free IBaseEvent; only its class distinguishes it.
 */
package com.app.im.bean.event;

import com.tg.baselib.event.IBaseEvent;

public class UpdateGroup implements IBaseEvent {
}
