/*
 * Declares per-activity module hooks: canHandle, initialize with config, prepare and release, plus
 * dependency injection.
 */
package app.module

import android.app.Activity
import android.content.Context
import app.config.ModuleConfig

interface ActivityLifecycle : DependencyAware {
    fun canHandle(activity: Activity): Boolean
    fun initialize(context: Context, config: ModuleConfig)
    fun prepare()
    fun release()
}
