/*
 * Field-less bus event; the class itself is the whole signal.
 */
package com.tg.baselib.event.base;

import com.tg.baselib.event.IBaseEvent;

public class LoginSuccessEvent implements IBaseEvent{
}
