package app.mmkv

import android.content.Context

/** Loads MMKV's native library for it. */
object MmkvLibLoader {
    fun load(context: Context, libName: String) {
        System.loadLibrary(libName)
    }
}
