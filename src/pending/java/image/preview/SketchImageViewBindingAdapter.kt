/*
 * Data binding adapter behind the sketchImageUrl attribute; it loads a local path or a URL into a
 * SketchImageView through Sketch.
 */
package image.preview

import android.net.Uri
import androidx.databinding.BindingAdapter
import java.io.File
import net.mikaelzero.mojito.view.sketch.core.Sketch
import net.mikaelzero.mojito.view.sketch.core.SketchImageView

object SketchImageViewBindingAdapter {
    @JvmStatic
    @BindingAdapter("sketchImageUrl")
    fun setImageUrl(view: SketchImageView, url: String?) {
        // A null or empty value clears the image and returns before any load. An existing local
        // file becomes a file Uri. Otherwise the query string is cut, so photo.jpg?w=100 loads as
        // photo.jpg.
        val trueUrl = if (url.isNullOrEmpty()) {
            view.setImageDrawable(null)
            return
        } else {
            if (File(url).isFile) {
                Uri.fromFile(File(url))
            } else {
                var baseUrl = url.takeIf { it.contains("?") }
                baseUrl?.let { temp ->
                    baseUrl = temp.substring(0, url.indexOf("?")) ?: url
                }
                Uri.parse(baseUrl ?: url)
            }
        }
        Sketch.with(view.context)
            .display(trueUrl.toString(), view)
            .commit()
    }
}
