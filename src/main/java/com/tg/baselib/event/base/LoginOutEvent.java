/*
 * Field-less bus event; subscribers react to its class alone.
 */
package com.tg.baselib.event.base;

import com.tg.baselib.event.IBaseEvent;

public class LoginOutEvent implements IBaseEvent{
}
