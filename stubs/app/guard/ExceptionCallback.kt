/*
 * Stand-in for the report callback of the in-house crash-guard SDK, which cannot be had here.
 * Only the members the app implements.
 */
package app.guard

interface ExceptionCallback {
    /** A main-thread exception that an exception filter matched was caught, and the app goes on. */
    fun onActivityLifecycleExceptionCaught(throwable: Throwable)

    /** The app crashed at start-up again, launch after launch (see app.asgard.Asgard). */
    fun onSerialExceptionsUncaught(throwable: Throwable)
}
