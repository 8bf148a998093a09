/*
 * Shared Gson, built on first use, that pretty-prints, writes null fields and leaves HTML
 * characters unescaped.
 */
package app.debug

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * JSON 序列化工具
 */
val prettyGson: Gson by lazy {
    GsonBuilder()
        .setPrettyPrinting()
        .serializeNulls()
        .disableHtmlEscaping()
        .create()
}
