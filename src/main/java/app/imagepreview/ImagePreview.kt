package app.imagepreview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pelneren.moss.common.util.loadImage

/**
 * The full-screen image viewer: the images (loaded with Glide, as the Sketch/Mojito viewer is not
 * served) swiped one per page on black, starting at the one given; a tap closes it.
 */
object ImagePreview {
    const val URLS_KEY = "image_preview_urls"
    const val INDEX_KEY = "image_preview_index"

    fun open(context: Context, urls: List<String>, index: Int = 0) {
        context.startActivity(Intent(context, ImagePreviewActivity::class.java).apply {
            putStringArrayListExtra(URLS_KEY, ArrayList(urls))
            putExtra(INDEX_KEY, index)
            if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }
}

/** The page [ImagePreview.open] starts. */
class ImagePreviewActivity : AppCompatActivity() {
    val urls: List<String> by lazy { intent.getStringArrayListExtra(ImagePreview.URLS_KEY).orEmpty() }

    lateinit var pager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pager = ViewPager2(this).apply { setBackgroundColor(Color.BLACK) }
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setOnClickListener { finish() }
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as ImageView).loadImage(urls[position])
            }

            override fun getItemCount(): Int = urls.size
        }
        setContentView(pager)
        pager.setCurrentItem(intent.getIntExtra(ImagePreview.INDEX_KEY, 0), false)
    }
}
