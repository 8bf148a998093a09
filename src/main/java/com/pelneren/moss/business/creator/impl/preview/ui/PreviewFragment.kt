/*
 * Shows a horizontally paged preview of the images passed in the intent, with a page label and a
 * dot indicator, and lets the user replace the image on the current page. newInstance copies the
 * intent extras into the fragment arguments. onViewCreated2 loads them into _images, wires the
 * LiveData observers and calls setupPager to build the adapter items. A page swipe writes the
 * position into _currentIndex, whose observer recomputes the label into _pageText and moves the
 * indicator. A replacement goes through openImageOptions and onImageResult, which swaps one entry,
 * refreshes that single adapter item and posts an ImageFrame on the EventBus.
 */
package com.pelneren.moss.business.creator.impl.preview.ui

import androidx.viewbinding.ViewBinding
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import app.AppContext
import app.paging.BaseFragment
import image.preview.ImagePreviewBinder
import image.preview.ImagePreviewItem
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.ViewUtils
import app.common.util.ApiResponse
import common.coercePosition
import app.common.util.setValueSafe
import app.creation.CreateFlow
import databinding.CreatorImagePreviewBinding
import image.frame.ImageFrame
import app.generation.CreateStepHandler
import app.generation.CreateType
import app.generation.ImageData
import app.generation.SelectImageParam
import impression.ImpressionTrackable
import event.EventModel
import net.mikaelzero.mojito.MojitoView
import fragment.params.FragmentEventParams
import org.greenrobot.eventbus.EventBus
import service.ServiceLocator
import app.ui.ViewModelHost
import app.ui.getEventParams
import app.ui.putEventParams

class PreviewFragment : BaseFragment(), ViewModelHost<EventModel>, ImpressionTrackable {

    companion object {

        /**
         * Creates the fragment from the image list, index and option extras of the given intent.
         */
        fun newInstance(intent: Intent): PreviewFragment {
            return PreviewFragment().apply {
                // The event params from the intent are copied into the same bundle, so they
                // survive alongside the image arguments.
                arguments = bundleOf(
                    "_key_image" to intent.getParcelableArrayListExtra<ImageData>("_key_image"),
                    "_key_index" to intent.getIntExtra("_key_index", 0),
                    "_key_image_option" to intent.getParcelableExtra<SelectImageParam>("_key_image_option")
                ).apply { putEventParams(this, intent.getEventParams()) }
            }
        }
    }

    private val _delegate = FragmentEventParams<EventModel>()

    override fun getLayoutId(): Int = R.layout.fragment_creator_image_preview

    /**
     * Holds the selected page; every page change flows through this value so that the label and
     * the indicator stay in sync.
     */
    private val _currentIndex = MutableLiveData<Int>()
    /**
     * Working copy of the images; onImageResult replaces entries in place, so it can differ from
     * the original arguments.
     */
    private var _images = mutableListOf<ImageData>()
    private val _pageText = MutableLiveData<String>()
    private lateinit var imagePreviewBinder: ImagePreviewBinder
    private val _adapter by lazy {
        createAdapter()
    }
    /**
     * Lazy, so the arguments are read on first use, after they have been set.
     */
    private val imageOption by lazy { createImageOption() }
    private var stepHandler: CreateStepHandler? = null

    override val pageName: String = "preview_image_page"

    override fun k1(z: Boolean) {}

    override fun onBounce(bounceDistance: Float) {}

    override fun V(scrollPost: Boolean, canJump: Boolean) {

    }

    override fun u1(p0: MojitoView?, p1: Boolean) {

    }

    override fun onDrag(mojitoViewHolder: MojitoView?, f: Float, f2: Float) {

    }

    override fun onViewerClosed() {
        finishPreview(true)
    }

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)

        // With no images there is nothing to page through, so the fragment closes itself before
        // any observer or pager is set up.
        val images = arguments?.getParcelableArrayList<ImageData>("_key_image") ?: emptyList()

        if (images.isEmpty()) {
            FragmentUtils.close(this)
            return
        }

        // Get current index from arguments
        val index = arguments?.getInt("_key_index", 0) ?: 0

        // Setup data
        _images.clear()
        _images.addAll(images)

        _pageText.observe(viewLifecycleOwner) {
            updatePageText(it)
        }

        binding?.topBar?.let {
            ViewUtils.setBackgroundColorCompat(it, ColorUtils.resolveColor(AppContext.context))
        }

        _currentIndex.observe(viewLifecycleOwner) {
            onIndexChanged(it)
        }
        // Set initial index
        _currentIndex.setValueSafe(index)

        // Initial page text from the first image
        _images.getOrNull(0)?.let { imageData ->
            val label = getPageLabel(imageData, index)
            _pageText.setValueSafe(label)
        }
        setupPager(index) // Pass current index to setup initial position

        // 更新指示器
        binding?.indicatorView?.let { indicatorView ->
            val count = _images.size
            // The indicator is shown only for two or more images; a single image hides it.
            if (count > 1) {
                indicatorView.isVisible = true
                indicatorView.setDotCount(count, count)
                indicatorView.setPosition(index.coercePosition())
            } else {
                indicatorView.isVisible = false
            }
        }
    }

    private fun createAdapter(): MultiTypeAdapter {
        return MultiTypeAdapter()
    }

    private fun createImageOption(): SelectImageParam {
        // Falls back to an I2V param when the intent carried no option.
        return arguments?.getParcelable("_key_image_option") ?: SelectImageParam(CreateType.I2V)
    }

    // An image with a known status shows its status label instead of the position.
    fun getPageLabel(imageData: ImageData, index: Int): String {
        if (imageData.status == 1) {
            return ColorUtils.getString(R.string.image_preview_status_one)
        } else if (imageData.status == 2) {
            return ColorUtils.getString(R.string.image_preview_status_two)
        } else if (imageData.status == 0) {
            return ColorUtils.getString(R.string.image_preview_status_zero)
        }
        // Any other status shows the 1-based position; for example, index 2 of 5 images gives
        // "3/5".
        return "${index + 1}/${_images.size}"
    }

    private fun updatePageText(text: String?) {
        binding?.tvPageIndex?.text = text
    }

    fun setupPager(index: Int = 0) {
        // The binder renders each ImagePreviewItem; it is registered on the shared lazy adapter
        // before that adapter is attached.
        imagePreviewBinder = ImagePreviewBinder(viewLifecycleOwner, null)

        _adapter.register(ImagePreviewItem::class.java, imagePreviewBinder)

        binding?.viewPager?.run {
            adapter = _adapter
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            overScrollMode = View.OVER_SCROLL_NEVER

            // Add page change callback
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Positions outside the image list are ignored, so _currentIndex always stays
                    // within range.
                    if (position >= 0 && position < _images.size) {
                        _currentIndex.setValueSafe(position)
                    }
                }
            })

            refreshItems()

            // Posted so the jump runs after the pager has taken the adapter and its items; it uses
            // no animation, and an out-of-range index is ignored, leaving page 0.
            post { scrollToPosition(index, this) }
        }
    }

    override val binding: CreatorImagePreviewBinding?
        get() = super.binding as? CreatorImagePreviewBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The step handler is obtained from the CreateFlow service for this fragment on every view
        // creation.
        stepHandler = ServiceLocator.get(CreateFlow::class.java)
            .createFragmentStepHandler(this)
        // Extension call with this fragment as receiver, which attaches it to the event-params
        // delegate.
        registerEventParams()
    }

    override fun createBinding(view: View): ViewBinding {
        return CreatorImagePreviewBinding.bind(view).apply {
            // Setting the lifecycle owner lets the layout's data-binding expressions follow
            // LiveData, and the pending bindings run at once.
            lifecycleOwner = viewLifecycleOwner
            setFragment(this@PreviewFragment)
            executePendingBindings()
        }
    }

    private fun scrollToPosition(index: Int, viewPager2: ViewPager2) {
        if (index >= 0 && index < _images.size) {
            viewPager2.setCurrentItem(index, false)
        }
    }

    override fun eventModel(): EventModel? = _delegate.eventModel()

    override fun eventParams(): Map<String, Any> = _delegate.eventParams()

    override fun pageName(): String = pageName

    override fun attachFragment(fragment: Fragment) = _delegate.attachFragment(fragment)

    fun Fragment.registerEventParams() {
        with(_delegate) {
            attachFragment(this@registerEventParams)
        }
    }

    fun finishPreview(immediately: Boolean = false) {
        // finishPreview closes the hosting activity; when immediately is true, the exit transition
        // is cleared with overridePendingTransition(0, 0), which is the case when the viewer is
        // closed.
        FragmentUtils.withActivity(this) { activity ->
            activity.finish()
            if (immediately) {
                activity.overridePendingTransition(0, 0)
            }
        }
    }

    fun openImageOptions() {
        val activity = activity ?: return

        // postChangeEvent is turned off on a copy of the option, and the picker result comes back
        // to onImageResult.
        ServiceLocator.get(CreateFlow::class.java).selectImage(
            imageOption.copy(postChangeEvent = false),
            activity,
            EventModel(pageName)
        ){ result ->
            onImageResult(result)
        }
    }

    private fun onImageResult(result: ApiResponse<ImageData>) {
        // Returns early on a failed response, a missing body, a current index with no image, or
        // missing data.
        if (!result.isSuccess) return
        if (result.body == null) return

        val index = _currentIndex.value ?: 0
        val oldData = _images.getOrNull(index) ?: return

        // The new image keeps the old tag, status and extra, so its label and metadata stay those
        // of the slot it replaces.
        val newData = result.data
            ?.copy(tag = oldData.tag, status = oldData.status, extra = oldData.extra)
            ?: return
        _images[index] = newData

        updateItemAt(index)

        // Other listeners learn which slot changed through an ImageFrame carrying the new data and
        // its index.
        EventBus.getDefault().post(ImageFrame(newData, index))
    }

    fun refreshItems() {
        // Every item is rebuilt with the shared option and its own index, followed by a full
        // data-set notification.
        val items = _images.mapIndexed { index, data -> ImagePreviewItem(data, imageOption, index) }
        _adapter.items = items
        _adapter.notifyDataSetChanged()
    }

    fun updateItemAt(index: Int) {
        if (index < 0 || index >= _images.size) return
        val updatedItem = ImagePreviewItem(_images[index], imageOption, index)
        // A copy of the item list is edited and then reassigned, so only the changed position is
        // redrawn with notifyItemChanged.
        val currentItems = _adapter.items.toMutableList()
        if (index < currentItems.size) {
            currentItems[index] = updatedItem
        }
        _adapter.items = currentItems
        _adapter.notifyItemChanged(index)
    }

    private fun onIndexChanged(newIndex: Int) {
        // Update page text
        val imageData = _images.getOrNull(newIndex)
        // An index with no image leaves the label unchanged, but the indicator still moves.
        if (imageData != null) {
            val label = getPageLabel(imageData, newIndex)
            _pageText.setValueSafe(label)
        }

        // Update indicator
        binding?.indicatorView?.setPosition(newIndex)
    }
}
