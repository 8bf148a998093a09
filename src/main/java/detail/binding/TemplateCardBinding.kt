/*
 * Binds the template card's views by hand, with no pending-binding phase. Click handlers are wired
 * when the dialog is set, and the texts follow the view model's LiveData once the view model is
 * set. The view model setter needs lifecycleOwner to be present already; otherwise it only stores
 * the value. The cover is loaded once with Glide from the video detail's cover URL.
 */
package detail.binding

import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.pelneren.moss.business.detail.impl.R
import detail.template.TemplateCardDialog
import detail.template.VideoDetailViewModel

/**
 * The views of the template card (layout template_card): the video with its cover and play button,
 * the template's title, subtitle and author, and the create and close buttons, each calling the
 * dialog. Set [lifecycleOwner] and [fragment] before [viewModel].
 */
class TemplateCardBinding private constructor(private val rootView: View) : ViewBinding {
    val containerLayout: ConstraintLayout = rootView.findViewById(R.id.container_layout)!!
    val contentVideo: TextureView = rootView.findViewById(R.id.content_video)!!
    val coverImage: ImageView = rootView.findViewById(R.id.cover_image)!!
    val playButton: ImageView = rootView.findViewById(R.id.play_button)!!
    private val titleText: TextView = rootView.findViewById(R.id.template_title)!!
    private val subtitleText: TextView = rootView.findViewById(R.id.template_subtitle)!!
    private val authorText: TextView = rootView.findViewById(R.id.template_author)!!
    private val createButton: View = rootView.findViewById(R.id.template_create)!!
    private val closeButton: View = rootView.findViewById(R.id.template_close)!!

    var lifecycleOwner: LifecycleOwner? = null

    /**
     * Setting null stores null but keeps the previous listeners, which go on calling the earlier
     * dialog.
     */
    var fragment: TemplateCardDialog? = null
        set(value) {
            field = value
            value ?: return
            coverImage.setOnClickListener { value.onPopupClick() }
            createButton.setOnClickListener { value.onCreateWithTemplateClick() }
            closeButton.setOnClickListener { value.onPopupClose() }
        }

    var viewModel: VideoDetailViewModel? = null
        set(value) {
            field = value
            // With no owner, the view model is stored but nothing is observed. Setting the owner
            // afterwards does not replay this, because the lifecycleOwner property has no setter
            // logic.
            val owner = lifecycleOwner ?: return
            value ?: return
            value.title.observe(owner) { titleText.text = it }
            value.subtitle.observe(owner) { subtitleText.text = it }
            value.author.observe(owner) { authorText.text = it }
            // A null or empty cover URL leaves whatever image the view already shows.
            // Glide.with(view) ties the load to the lifecycle of the view's host.
            value.videoDetail.coverUrl?.takeIf { it.isNotEmpty() }?.let { Glide.with(coverImage).load(it).into(coverImage) }
        }

    /** Values are set as they change; nothing waits. */
    fun executePendingBindings() {}

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): TemplateCardBinding = TemplateCardBinding(view)
    }
}
