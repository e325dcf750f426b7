/*
 * Provides one lazily created, file-backed text cache under the app cache folder. Each key maps to
 * a file named by the key's MD5 hex, so any key string gives a valid file name, and writing a key
 * again replaces that file.
 */
package com.tg.baselib.cache;

import com.tg.baselib.BaseLibConfig;
import com.tg.baselib.utils.MD5;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class CacheManagerFactory {

    private static final class Holder {
        /**
         * Built on the first getDefault, which needs BaseLibConfig.init to have run so the context
         * is set.
         */
        private static final CacheManager DEFAULT =
                new CacheManager(new File(BaseLibConfig.getContext().getCacheDir(), "data_cache"));
    }

    /**
     * The cache in the app's cache folder, one file per key.
     */
    public static CacheManager getDefault() {
        return Holder.DEFAULT;
    }

    /**
     * Text cache kept in files; the file name is the MD5 of the key.
     */
    public static class CacheManager {
        private final File mDirectory;

        CacheManager(File directory) {
            mDirectory = directory;
        }

        /**
         * Synchronized on the manager, so reads and writes through one instance never interleave;
         * I/O errors are printed and dropped, and the caller is not told.
         */
        public synchronized void setCacheDataSync(String key, String data) {
            try {
                mDirectory.mkdirs();
                try (BufferedSink sink = Okio.buffer(Okio.sink(file(key)))) {
                    sink.writeUtf8(data);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * null when nothing is cached under the key.
         */
        public synchronized String getCacheDataSync(String key) {
            File file = file(key);
            if (!file.exists()) return null;
            try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                return source.readUtf8();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        private File file(String key) {
            return new File(mDirectory, MD5.computeMd5HexString(key));
        }
    }
}
