/*
 * Event implementing IBaseEvent that carries an id and an is_thumbs_up value, both as public
 * strings.
 */
package com.valvabex.cn.event;

import com.tg.baselib.event.IBaseEvent;

public class DynamicThumbsUp implements IBaseEvent {

    public String id;
    public String is_thumbs_up;


    public DynamicThumbsUp(String id,String is_thumbs_up) {
        this.id = id;
        this.is_thumbs_up = is_thumbs_up;
    }
}
