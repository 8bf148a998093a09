package media.cache;

import J.e0_2;

import android.net.Uri;

import java.io.File;
import java.lang.ref.SoftReference;

import org.jetbrains.annotations.NotNull;

/**
 * Both caches are static, so every user of this class shares them.
 */
public final class MediaCaches {

    @NotNull
    public static final MediaCaches instance = new MediaCaches();

    /**
     * Values are soft references, so a cached Uri may already be cleared; check get() for null.
     */
    @NotNull
    public static final e0_2<String, SoftReference<Uri>> uriCache = new e0_2<>(10);

    @NotNull
    public static final e0_2<String, SoftReference<File>> fileCache = new e0_2<>(10);

    @NotNull
    public final e0_2<String, SoftReference<File>> getFileCache() {
        return fileCache;
    }

    @NotNull
    public final e0_2<String, SoftReference<Uri>> getUriCache() {
        return uriCache;
    }
}
