/*
 * Wraps a detail page's inflated views and feeds them from a fragment and a view model.
 * setFragment gives the image tab list a horizontal layout and the fragment's adapter, and routes
 * every button and the title's fold to the fragment. setViewModel then subscribes, under
 * lifecycleOwner, to the detail state, like, bookmark, image tabs and player model, so updates
 * stop when that owner is destroyed. setFragment must run before the tabs emit, or the tab list
 * has no adapter to fill. The picture pager gets a new PictureAdapter on each tabs emission, while
 * the tab list keeps the fragment's adapter and only has its items replaced.
 */
package databinding

import android.graphics.Color
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.common.ui.viewpager.viewpager2.widget.SafeViewPager2
import com.google.android.flexbox.FlexboxLayout
import app.detail.item.DetailItemViewModel
import app.detail.item.VideoDetailItemFragment
import eightbitlab.com.blurview.BlurView
import com.pelneren.moss.business.detail.impl.R
import com.pelneren.moss.common.ui.view.AutoFoldTextView
import com.pelneren.moss.common.uikit.widget.SliderTouchAreaView
import com.litao.slider.NiftySlider
import com.pelneren.moss.common.ui.view.bindContent
import com.pelneren.moss.common.ui.view.bindOnFoldClickListener
import com.pelneren.moss.common.util.loadImage
import player.PlayerState

/**
 * The views of a detail page (layout detail_item_fragment): the title and cover follow the view
 * model's item (the title folds, and a tap unfolds it), the cover hides while the video plays, the like button shows the like state and
 * count, the bookmark button the bookmark state, the seek bar the video's length and position, the tag container the video's tags (through the fragment), and the back, more, like, bookmark and download buttons call the fragment. Set [lifecycleOwner] before [setViewModel].
 */
class DetailItemFragmentBinding private constructor(private val rootView: View) : ViewBinding {
    val detailPlayerContainer: ViewGroup = rootView.findViewById(R.id.detail_player_container)!!
    val playerSurfaceView: TextureView = rootView.findViewById(R.id.player_surface_view)!!
    val playerCoverView: ImageView = rootView.findViewById(R.id.player_cover_view)!!
    val detailTitleText: AutoFoldTextView = rootView.findViewById(R.id.detail_title_text)!!
    private val backButton: View = rootView.findViewById(R.id.detail_back_button)!!
    private val moreButton: View = rootView.findViewById(R.id.detail_more_button)!!
    val detailLikeButton: TextView = rootView.findViewById(R.id.detail_like_button)!!
    val detailBookmarkButton: TextView = rootView.findViewById(R.id.detail_bookmark_button)!!
    private val downloadButton: View = rootView.findViewById(R.id.detail_download_button)!!
    private val shareButton: View = rootView.findViewById(R.id.detail_share_button)!!
    val detailBlurView: BlurView = rootView.findViewById(R.id.detail_blur_view)!!
    val detailVideoSeekBar: NiftySlider = rootView.findViewById(R.id.detail_video_seek_bar)!!
    val detailSeekBarTouchArea: SliderTouchAreaView = rootView.findViewById(R.id.detail_seek_bar_touch_area)!!
    val detailVideoTagContainer: FlexboxLayout = rootView.findViewById(R.id.detail_video_tag_container)!!
    val detailImagePager: SafeViewPager2 = rootView.findViewById(R.id.detail_image_pager)!!
    val detailImageTabs: RecyclerView = rootView.findViewById(R.id.detail_image_tabs)!!
    /**
     * Set by setFragment. The picture pager's tap handler reads it at tap time, so taps do nothing
     * while it is null.
     */
    private var fragment: VideoDetailItemFragment? = null

    var lifecycleOwner: LifecycleOwner? = null

    override fun getRoot(): View = rootView

    fun setFragment(fragment: VideoDetailItemFragment) {
        this.fragment = fragment
        // A horizontal list gives one row of image tabs under the pager.
        detailImageTabs.layoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.HORIZONTAL, false)
        detailImageTabs.adapter = fragment.adapter
        backButton.setOnClickListener { fragment.onBackClick() }
        bindOnFoldClickListener(detailTitleText, fragment)
        moreButton.setOnClickListener { fragment.onMoreClick() }
        detailLikeButton.setOnClickListener { fragment.like() }
        detailBookmarkButton.setOnClickListener { fragment.toggleBookmark() }
        downloadButton.setOnClickListener { fragment.download() }
        shareButton.setOnClickListener { fragment.share() }
    }

    fun setViewModel(viewModel: DetailItemViewModel) {
        // Without an owner nothing is observed and the views stay blank, with no error.
        val owner = lifecycleOwner ?: return
        // The title uses the content's name and falls back to the agent's title when the name is
        // empty. With name "" and agent title "Cat", the title shows "Cat"; with no agent info, it
        // is empty.
        viewModel.detailState.observe(owner) { state ->
            bindContent(detailTitleText, state.content.name.ifEmpty { state.content.agentInfo?.title.orEmpty() })
            playerCoverView.loadImage(state.content.agentInfo?.coverUrl)
        }
        // The count goes through the detail_like_count format string. A liked item gets
        // LIKED_COLOR text, and any other gets white.
        viewModel.likeUpdate.observe(owner) { update ->
            detailLikeButton.text = rootView.context.getString(R.string.detail_like_count, update.state.likeCount)
            detailLikeButton.isSelected = update.state.isLiked
            detailLikeButton.setTextColor(if (update.state.isLiked) LIKED_COLOR else Color.WHITE)
        }
        // Bookmarked items show detail_bookmarked and are marked selected; others show
        // detail_bookmark.
        viewModel.bookmarkUpdate.observe(owner) { update ->
            detailBookmarkButton.text = rootView.context.getString(if (update.state.isFavorite) R.string.detail_bookmarked else R.string.detail_bookmark)
            detailBookmarkButton.isSelected = update.state.isFavorite
        }
        // An image item: its pictures in the pager (a tap opens the preview) and a tab each.
        viewModel.tabs.observe(owner) { tabs ->
            val pictures = tabs.orEmpty()
            // An empty or null list hides the pager, and the tabs always take the pager's
            // visibility.
            detailImagePager.visibility = if (pictures.isEmpty()) View.GONE else View.VISIBLE
            detailImageTabs.visibility = detailImagePager.visibility
            // A new adapter is made on each emission; a tap on any page calls onImageClick on
            // whichever fragment is set then.
            detailImagePager.adapter = PictureAdapter(pictures.map { it.image }) { fragment?.onImageClick() }
            (detailImageTabs.adapter as? MultiTypeAdapter)?.run { items = pictures; notifyDataSetChanged() }
            // A change to a tab's isSelected redraws only that tab's position i in the tab list.
            pictures.forEachIndexed { i, tab -> tab.isSelected.observe(owner) { detailImageTabs.adapter?.notifyItemChanged(i) } }
        }
        // A null model subscribes to nothing.
        viewModel.playerModel.observe(owner) { model ->
            model?.playState?.observe(owner) { playerCoverView.visibility = if (it == PlayerState.PLAYING) View.GONE else View.VISIBLE }
            // The duration becomes the slider's maximum, so positions given in the same unit fit
            // its scale.
            model?.duration?.observe(owner) { detailVideoSeekBar.valueTo = it.toFloat() }
            // Position updates are dropped while the user seeks, so the thumb does not jump back
            // under their finger; a null isSeeking counts as not seeking.
            model?.currentTime?.observe(owner) { if (viewModel.isSeeking.value != true) detailVideoSeekBar.setValue(it.toFloat()) }
        }
    }

    private class PictureHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /**
     * Shows each url as one full-size page, fitted inside it; the page count is the url count.
     */
    private class PictureAdapter(val urls: List<String>, val onClick: () -> Unit) : RecyclerView.Adapter<PictureHolder>() {
        override fun getItemCount() = urls.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PictureHolder(ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setOnClickListener { onClick() }
        })

        /**
         * Loads urls[position] into that page's ImageView.
         */
        override fun onBindViewHolder(holder: PictureHolder, position: Int) = holder.image.loadImage(urls[position])
    }

    companion object {
        /**
         * The like button's text colour while liked; white is used otherwise.
         */
        private val LIKED_COLOR = Color.rgb(0xFF, 0x4D, 0x6D)

        /**
         * The views are looked up here, and a missing id throws at once.
         */
        fun bind(view: View): DetailItemFragmentBinding = DetailItemFragmentBinding(view)
    }
}
