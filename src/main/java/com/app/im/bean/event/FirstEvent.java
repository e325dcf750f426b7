/*
 * Empty IBaseEvent with no fields; only its class carries meaning.
 */
package com.app.im.bean.event;

import com.tg.baselib.event.IBaseEvent;

public class FirstEvent implements IBaseEvent {

}
