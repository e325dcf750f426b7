/*
 * Declares a directory-backed, key-addressed cache with open, flush, close and clear calls,
 * lookups and deletes, size and capacity, and an edit cycle in which beginEdit yields an entry
 * that commitEdit or abortEdit finishes.
 */
package com.tg.baselib.diskcache;

import java.io.File;
import java.io.IOException;

public interface DiskCache {

    void open() throws IOException;

    void flush() throws IOException;

    void close() throws IOException;

    void clear() throws IOException;

    boolean delete(String key) throws IOException;

    CacheEntry getEntry(String key) throws IOException;

    CacheEntry beginEdit(String jpeg) throws IOException;

    void commitEdit(CacheEntry cacheEntry) throws IOException;

    void abortEdit(CacheEntry cacheEntry);

    void abortEdit(String key);

    boolean has(String key);


    File getDirectory();

    long getSize();

    long getCapacity();

}
