package com.tg.baselib.utils;

import com.tg.baselib.BaseLibConfig;

/**
 * The library configuration under the name the utils, log and component callers use.
 */
public class LibConfigs extends BaseLibConfig {
}
