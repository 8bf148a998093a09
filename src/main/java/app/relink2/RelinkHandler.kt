/*
 * Defines a relink handler in which every method has a default (empty name, no parsed relink,
 * accepting any relink, no-op open and prepare), so implementers override only what they need.
 */
package app.relink2

import android.content.Context
import bean.RelinkBean

interface RelinkHandler {
    fun getName(): String {
        return ""
    }

    fun parseRelink(relinkUrl: String): Relink? {
        return null
    }


    /**
     * Whether this handler accepts the given relink.
     */
    fun canHandle(relinkType: Relink): Boolean {
        return true
    }

    /**
     * open deeplink
     */
    fun open(context: Context?, schema: String) {}

    fun prepare(bean: RelinkBean) {}
}
