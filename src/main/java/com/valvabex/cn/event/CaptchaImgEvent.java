/*
 * Event implementing IBaseEvent that carries one captcha key, set at construction.
 */
package com.valvabex.cn.event;

import com.tg.baselib.event.IBaseEvent;

public class CaptchaImgEvent implements IBaseEvent {
    public String captchaKey;

    public CaptchaImgEvent(String captchaKey) {
        this.captchaKey = captchaKey;
    }
}
