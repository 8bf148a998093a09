/*
 * Holds two process-wide LRU caches keyed by string, one for Uri and one for File, with each value
 * wrapped in a SoftReference so the garbage collector may clear it.
 */
package media.cache;

import androidx.collection.LruCache;

import android.net.Uri;

import java.io.File;
import java.lang.ref.SoftReference;

import org.jetbrains.annotations.NotNull;

public final class MediaCaches {

    @NotNull
    public static final MediaCaches instance = new MediaCaches();

    /**
     * Capacity 10 counts entries because sizeOf is left at its default of 1, so adding an eleventh
     * key evicts the least recently used one.
     */
    @NotNull
    public static final LruCache<String, SoftReference<Uri>> uriCache = new LruCache<>(10);

    @NotNull
    public static final LruCache<String, SoftReference<File>> fileCache = new LruCache<>(10);

    @NotNull
    public final LruCache<String, SoftReference<File>> getFileCache() {
        return fileCache;
    }

    @NotNull
    public final LruCache<String, SoftReference<Uri>> getUriCache() {
        return uriCache;
    }
}
