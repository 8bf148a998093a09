/*
 * Stand-in for the configuration interface of the in-house crash-guard SDK, which cannot be had
 * here. Only the members the app implements; see app.asgard.Asgard for how they are used.
 */
package app.guard

import android.app.Application
import app.storage.Storage

interface GuardConfig {
    /** The app being guarded. */
    fun application(): Application

    /** Where the guard reports what it caught. */
    fun exceptionCallback(): ExceptionCallback

    /** Where the guard keeps its crash count across launches. */
    fun storage(): Storage

    /** How long after the guard is enabled a crash still counts as a start-up crash. */
    fun durationMillis(): Long
}
