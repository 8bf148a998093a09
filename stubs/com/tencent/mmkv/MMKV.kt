/*
 * Stand-in for Tencent's MMKV key-value store, whose library ships only Android native code and so
 * cannot load on the JVM here. Only the members the app calls; each store is kept in the framework's
 * SharedPreferences (file "mmkv_<id>"), so values survive a restart of the app.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

/**
 * Keeps one SharedPreferences per id, created on first request after initialize and then cached;
 * doubles are stored as their long bits and Parcelables as Base64 parcel bytes.
 */
class MMKV private constructor(private val prefs: SharedPreferences) : SharedPreferences by prefs {

    fun interface LibLoader {
        fun loadLibrary(libName: String)
    }

    fun encode(key: String, value: Boolean): Boolean = put { putBoolean(key, value) }
    fun encode(key: String, value: Int): Boolean = put { putInt(key, value) }
    fun encode(key: String, value: Long): Boolean = put { putLong(key, value) }
    fun encode(key: String, value: Float): Boolean = put { putFloat(key, value) }
    fun encode(key: String, value: Double): Boolean = put { putLong(key, value.toRawBits()) }
    fun encode(key: String, value: String?): Boolean = put { if (value == null) remove(key) else putString(key, value) }
    fun encode(key: String, value: Set<String>?): Boolean = put { if (value == null) remove(key) else putStringSet(key, value) }
    fun encode(key: String, value: Parcelable?): Boolean = put {
        if (value == null) {
            remove(key)
        } else {
            val parcel = Parcel.obtain()
            try {
                value.writeToParcel(parcel, 0)
                putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP))
            } finally {
                parcel.recycle()
            }
        }
    }

    fun decodeBool(key: String, defaultValue: Boolean = false): Boolean = prefs.getBoolean(key, defaultValue)
    fun decodeInt(key: String, defaultValue: Int = 0): Int = prefs.getInt(key, defaultValue)
    fun decodeLong(key: String, defaultValue: Long = 0L): Long = prefs.getLong(key, defaultValue)
    fun decodeFloat(key: String, defaultValue: Float = 0f): Float = prefs.getFloat(key, defaultValue)
    fun decodeDouble(key: String, defaultValue: Double = 0.0): Double =
        if (prefs.contains(key)) Double.fromBits(prefs.getLong(key, 0L)) else defaultValue
    fun decodeString(key: String, defaultValue: String? = null): String? = prefs.getString(key, defaultValue)
    fun decodeStringSet(key: String, defaultValue: Set<String>? = null): Set<String>? = prefs.getStringSet(key, defaultValue)

    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>, defaultValue: T? = null): T? {
        val encoded = prefs.getString(key, null) ?: return defaultValue
        val bytes = Base64.decode(encoded, Base64.NO_WRAP)
        val parcel = Parcel.obtain()
        return try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            @Suppress("UNCHECKED_CAST")
            val creator = tClass.getField("CREATOR").get(null) as Parcelable.Creator<T>
            creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    fun containsKey(key: String): Boolean = prefs.contains(key)
    fun removeValueForKey(key: String) { put { remove(key) } }
    fun allKeys(): Array<String> = prefs.all.keys.toTypedArray()
    fun clearAll() { put { clear() } }

    /**
     * Always returns true and writes with apply, which reaches disk later; MMKV's encode returns
     * whether the write succeeded.
     */
    private inline fun put(block: SharedPreferences.Editor.() -> Unit): Boolean {
        prefs.edit().apply(block).apply()
        return true
    }

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2
        private const val DEFAULT_ID = "mmkv.default"

        private var context: Context? = null
        private val stores = HashMap<String, MMKV>()

        @JvmStatic
        fun initialize(context: Context): String = initialize(context, context.filesDir.absolutePath + "/mmkv", null)

        @JvmStatic
        fun initialize(context: Context, rootDir: String, loader: LibLoader?): String {
            synchronized(stores) {
                this.context = context.applicationContext ?: context
                stores.clear()
            }
            return rootDir
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID(DEFAULT_ID)

        /**
         * mode is ignored, so MULTI_PROCESS_MODE gives none of the cross-process sharing that MMKV
         * provides.
         */
        @JvmStatic
        @JvmOverloads
        fun mmkvWithID(mmapID: String, mode: Int = SINGLE_PROCESS_MODE): MMKV = synchronized(stores) {
            val ctx = checkNotNull(context) { "You should Call MMKV.initialize() first." }
            stores.getOrPut(mmapID) { MMKV(ctx.getSharedPreferences("mmkv_$mmapID", Context.MODE_PRIVATE)) }
        }
    }
}
