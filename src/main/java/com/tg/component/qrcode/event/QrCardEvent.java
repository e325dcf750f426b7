package com.tg.component.qrcode.event;

import com.tg.baselib.event.IBaseEvent;

/**
 * 二维码名片
 */
public class QrCardEvent implements IBaseEvent {
}
