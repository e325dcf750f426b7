package com.tg.component.utils;

import com.tg.baselib.log.network.gson.GsonUtil;

/**
 * The component's name for {@link GsonUtil}.
 */
public class GsonUtils extends GsonUtil {
}
