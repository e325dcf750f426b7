/*
 * Marker event type implementing IBaseEvent, carrying no data.
 */
package com.app.im.ui.conversation.viewholder;

import com.tg.baselib.event.IBaseEvent;

public class MessageListItemClickEvent implements IBaseEvent {
}
