package app.imagepreview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pelneren.moss.common.util.loadImage

/** The preview's watermark settings; no caller sets one, so it holds nothing yet. */
class ModifierNodeHelper

/**
 * The full-screen picture viewer: the pictures paged from the one at `curIndex`, inside the
 * config's margins, with the caller's overlay (made by `viewFactory` for the viewer's page) above.
 */
object ImagePreview {

    internal class Request(
        val imageList: List<String>,
        val curIndex: Int,
        val config: PreviewConfig,
        val viewFactory: (Activity?) -> View,
    )

    /** The pictures the viewer page opens on (a page is started with an intent, a lambda cannot ride in it). */
    internal var request: Request? = null

    /** Opens [urls] from [index] with the default look and no overlay. */
    fun open(context: Context, urls: List<String>, index: Int = 0) =
        show(context, urls, index, PreviewConfig(null)) { View(it ?: context) }

    fun show(
        context: Context,
        imageList: List<String>,
        curIndex: Int,
        config: PreviewConfig,
        viewFactory: (Activity?) -> View,
    ) {
        request = Request(imageList, curIndex, config, viewFactory)
        context.startActivity(Intent(context, ImagePreviewActivity::class.java).apply {
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }
}

/** The viewer's page; [PreviewConfig.onPageChanged] hears each page change (the page before, the page now). */
class ImagePreviewActivity : AppCompatActivity() {

    private class PictureHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    lateinit var pager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = ImagePreview.request ?: return finish()
        val root = FrameLayout(this).apply { setBackgroundColor(request.config.backgroundColor) }
        pager = ViewPager2(this)
        pager.adapter = object : RecyclerView.Adapter<PictureHolder>() {
            override fun getItemCount() = request.imageList.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PictureHolder(ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.FIT_CENTER
            })

            override fun onBindViewHolder(holder: PictureHolder, position: Int) = holder.image.loadImage(request.imageList[position])
        }
        val margin = request.config.imageMargin
        root.addView(pager, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            setMargins(margin.left, margin.top, margin.right, margin.bottom)
        })
        root.addView(request.viewFactory(this), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        pager.setCurrentItem(request.curIndex, false)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            private var shown = request.curIndex

            override fun onPageSelected(position: Int) {
                if (position == shown) return
                request.config.onPageChanged?.invoke(shown, position)
                shown = position
            }
        })
        setContentView(root)
    }
}
