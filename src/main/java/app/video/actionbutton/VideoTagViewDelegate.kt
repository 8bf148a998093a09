/*
 * Renders a fragment's live list of video tags into a flexbox, one inflated tag binding per tag.
 * bindVideoTags observes the model's tags, and each emission goes to populateTags. populateTags
 * keeps the current views when every child's bound tag still matches some incoming tag; otherwise
 * it clears and rebuilds them. Each view keeps its binding in its view tag so later emissions can
 * read it back, and preview-type tags also open an image preview on click.
 */
package app.video.actionbutton

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.google.android.flexbox.FlexboxLayout
import app.analytics.Event
import app.common.util.DensityUtils
import app.imagepreview.ImagePreview
import binder.VideoTagBinder
import com.pelneren.moss.business.detail.impl.databinding.DetailVideoItemTagLayoutBinding
import com.pelneren.moss.common.util.loadImage

class VideoTagViewDelegate : VideoTagBinder.Host {

    override fun Fragment.bindVideoTags(model: VideoTagBinder.Model, videoTagContainer: FlexboxLayout) {
        // Observing with viewLifecycleOwner stops emissions once the fragment's view is destroyed,
        // so a detached container is not filled again.
        model.tags.observe(viewLifecycleOwner) { tags -> populateTags(videoTagContainer, this, tags) }
    }

    private fun populateTags(videoTagContainer: FlexboxLayout, owner: Fragment, tags: List<VideoTag>) {
        // Child count is compared with the unfiltered list. If any tag gets filtered out, this
        // never matches and views are rebuilt on every emission. Matching compares label, images
        // and type, so a change to any of them is redrawn.
        if (videoTagContainer.childCount == tags.size && videoTagContainer.children.all { view ->
                val binding = view.tag as DetailVideoItemTagLayoutBinding
                // Matching only checks membership: each child needs some tag with equal fields, so
                // a new order alone does not cause a rebuild.
                tags.find {
                    it.label == binding.viewModel?.label &&
                        it.imageUrls == binding.viewModel?.imageUrls &&
                        it.type == binding.viewModel?.type
                } != null
            }) {
            return
        }

        videoTagContainer.removeAllViews()
        // skip tags that have neither a label nor images
        val filteredTags = tags.filter { !it.label.isNullOrBlank() || !it.imageUrls.isNullOrEmpty() }

        filteredTags.forEach {
            DetailVideoItemTagLayoutBinding.inflate(LayoutInflater.from(owner.context)).apply {
                // The reuse check above casts each child's view tag back to this binding, so it
                // must be set on every inflated root.
                root.tag = this
                viewModel = it
                it.imageUrls?.forEach {
                    ImageView(owner.context).apply {
                        loadImage(it)
                        // Each image URL becomes a fixed 16dp by 16dp ImageView, appended to the
                        // tag's content layout.
                        contentLayout.addView(this, DensityUtils.dp(16), DensityUtils.dp(16))
                    }
                }
                videoTagContainer.addView(root, ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT))

                // Only tags of type "preview" get a click listener; other tags stay non-clickable
                // here.
                if (it.type == "preview") {
                    root.setOnClickListener { view -> openImagePreview(it, owner, view) }
                }
            }
        }
    }

    private fun openImagePreview(item: VideoTag, owner: Fragment, view: View) {
        // The click is tracked against the fragment before the preview opens.
        Event("detail_image_click").trackFragment(owner)
        val context = owner.requireContext()
        // A null image list opens the preview with an empty list instead of failing.
        ImagePreview.open(context, item.imageUrls ?: emptyList())
    }
}
