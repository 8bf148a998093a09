package image.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.common.util.loadImage

/**
 * A page of the picture preview: the picture, whole, in a plain image view (the zooming viewer is
 * not served). [onClick], when given, runs on a tap on the picture.
 */
class ImagePreviewBinder(
    private val lifecycleOwner: LifecycleOwner,
    private val onClick: ((ImagePreviewItem) -> Unit)?,
) : ItemViewBinder<ImagePreviewItem, ImagePreviewBinder.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image_preview_page)!!
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.creator_image_preview_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: ImagePreviewItem) {
        holder.image.loadImage(item.data.url)
        holder.image.setOnClickListener { onClick?.invoke(item) }
    }
}
