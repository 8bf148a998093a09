package kama.loader

import android.content.Context
import app.bridge.AppBundle
import offline.BundleRecord
import java.io.File
import java.io.InputStream

/** Opens the files of one bundle ([app]); null for a file the bundle lacks. */
interface AppLoader {
    val app: AppBundle

    fun open(path: String): InputStream?
}

/** A bundle built into the app, in its assets folder. */
class AssetsAppLoader(private val context: Context, override val app: AppBundle) : AppLoader {
    override fun open(path: String): InputStream? = runCatching { context.assets.open("${app.path}/$path") }.getOrNull()
}

/** A downloaded offline bundle, in its folder on disk. */
class OfflineAppLoader(context: Context, override val app: AppBundle, private val bundle: BundleRecord) : AppLoader {
    override fun open(path: String): InputStream? = File(bundle.path.orEmpty(), path).takeIf { it.isFile }?.inputStream()
}
