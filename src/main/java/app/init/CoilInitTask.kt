/*
 * Installs a process-wide Coil image loader with crossfade enabled, choosing the animated-image
 * decoder by Android version.
 */
package app.init

import android.app.Application
import android.content.Context
import android.os.Build
import app.lifecycle.AppLifecycleHook
import coil3.ComponentRegistry
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.gif.AnimatedImageDecoder
import coil3.gif.GifDecoder
import coil3.request.crossfade

class CoilInitTask : AppLifecycleHook {

    private fun buildImageLoader(context: Context): ImageLoader {
        return ImageLoader.Builder(context)
            .crossfade(true)
            .components(
                ComponentRegistry.Builder().apply {
                    // API 28 (P) and later use Coil's AnimatedImageDecoder. Older versions fall
                    // back to GifDecoder, so a device on API 26 gets GifDecoder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        add(AnimatedImageDecoder.Factory())
                    } else {
                        add(GifDecoder.Factory())
                    }
                }.build()
            ).build()
    }

    override fun onApplicationCreateMainThread(application: Application) {
        // Coil supplies the context to this factory lambda, which builds the loader from it.
        SingletonImageLoader.setSafe { buildImageLoader(it) }
    }
}
