package com.pelneren.moss

import android.graphics.Bitmap
import backend.BackendServer
import android.graphics.Canvas
import android.view.View
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import network.manager.NetworkManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the program under Robolectric (the README's start command runs it on its own:
 * `mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`): the Application with its
 * start-up hooks, then the launcher page from the app's launch intent, whose screen is saved to
 * target/screen.png. With -Dmoss.server.url=http://127.0.0.1:PORT it talks to the backend stand-in
 * there; without it, it starts the stand-in on a free local port itself.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        if (System.getProperty(NetworkManager.SERVER_URL_PROPERTY) == null) {
            System.setProperty(NetworkManager.SERVER_URL_PROPERTY, BackendServer.start().url)
        }
        val app = RuntimeEnvironment.getApplication() as MossApplication
        ShadowLooper.idleMainLooper()
        println("Started ${app.packageName}; start-up hooks, in order:")
        app.hooks.forEach { println("  " + it.javaClass.name) }

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().visible().get()
        ShadowLooper.idleMainLooper()
        println("Opened ${launch.component?.className}")

        val root: View = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }
}
