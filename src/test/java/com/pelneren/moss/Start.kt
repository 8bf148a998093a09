package com.pelneren.moss

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the program under Robolectric (the README's start command runs it on its own:
 * `mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`) and prints what started.
 * With -Dmoss.server.url=http://127.0.0.1:PORT it talks to the backend stand-in there.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as MossApplication
        ShadowLooper.idleMainLooper()
        println("Started ${app.packageName}; start-up hooks, in order:")
        app.hooks.forEach { println("  " + it.javaClass.name) }
    }
}
