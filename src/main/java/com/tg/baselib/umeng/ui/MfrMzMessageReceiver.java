/*
 * Registers a Meizu push receiver that inherits all behaviour from the library's MeizuPushReceiver
 * unchanged.
 */
package com.tg.baselib.umeng.ui;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MfrMzMessageReceiver extends MeizuPushReceiver {
}
