package com.tg.baselib.diskcache;

/**
 * One entry of a DiskCache, handed out by getEntry and beginEdit and given back to commitEdit or
 * abortEdit.
 */
public class CacheEntry {
}
