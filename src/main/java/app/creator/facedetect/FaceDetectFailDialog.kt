/*
 * Shows a draggable bottom sheet after face detection fails, with a row of sample photos. Only the
 * first photo gets a pass badge and the rest get fail badges. show puts the change-picture flag
 * and the optional PageArgs into the arguments. onViewCreated2 copies the flag into
 * changePicState, and onViewCreated logs a view event for the page type. confirm records that the
 * user chose to change the picture before it closes the dialog. onDismiss passes that record to
 * the callback, so a dismissal without confirm reports false.
 */
package app.creator.facedetect

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.viewbinding.ViewBinding
import app.analytics.Event
import event.EventModel
import androidx.core.os.bundleOf as toBundle
import app.common.util.DensityUtils
import app.common.util.postOrSetValue
import app.generation.CreateType
import app.ui.ViewModelHost
import app.ui.EVENT_PARAMS_KEY
import com.pelneren.moss.business.creator.impl.CreatorRes
import com.pelneren.moss.business.creator.impl.databinding.CreatorFaceDetectFailDialogBinding
import com.pelneren.moss.business.creator.impl.image.ui.widget.IconImageView
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import fragment.params.FragmentEventParams
import ui.dialog.BaseBottomSheetDialogFragment

class FaceDetectFailDialog : BaseBottomSheetDialogFragment() {

    override val draggable: Boolean = true

    override fun isCancelableOutside(): Boolean  = true

    var callback: ((Boolean) -> Unit)? = null

    override val layoutResId: Int = CreatorRes.LayoutIds.faceDetectFailDialogTheme

    private val iconResIds = listOf(CreatorRes.DrawableIds.faceDetectSample1,CreatorRes.DrawableIds.faceDetectSample2,CreatorRes.DrawableIds.faceDetectSample3,CreatorRes.DrawableIds.faceDetectSample4,CreatorRes.DrawableIds.faceDetectSample5)

    /**
     * Resolved once, on first access, and falls back to TAG when getPage returns null.
     */
    private val pageNameHolder = lazy { getPage()?.getParentPage() ?: TAG }
    fun getPageName(): String {
        return pageNameHolder.value
    }

    /**
     * Attached in bindFragment. getPage and getPageParams read from it.
     */
    val pageDelegate = FragmentEventParams<PageArgs>()

    fun getPage(): PageArgs? {
        return pageDelegate.eventModel()
    }

    fun getPageParams(): Map<String, Any> {
        return pageDelegate.eventParams()
    }

    @JvmName("bindEventFragment") fun bindFragment(fragment: Fragment) {
        pageDelegate.attachFragment(fragment)
    }

    override val binding: CreatorFaceDetectFailDialogBinding get() {
        return super.binding as CreatorFaceDetectFailDialogBinding
    }

    /**
     * Sets this dialog as the layout's host, tied to the view lifecycle, and applies pending
     * bindings at once.
     */
    override fun createBinding(view: View): ViewBinding {
        return CreatorFaceDetectFailDialogBinding.bind(view).apply {
            lifecycleOwner = viewLifecycleOwner
            host = this@FaceDetectFailDialog
            executePendingBindings()
        }
    }

    val changePicState = MutableLiveData(false)

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        // Clearing first keeps the icons from doubling when the view is created again.
        binding.iconContainer.removeAllViews()
        val iconsSize = iconResIds.size
        // Screen width minus 20dp padding on each side and 4dp gaps, split evenly between the icons
        val totalItemWidth = (ColorUtils.getScreenWidth(view.context) - DensityUtils.dpToPx(20f) * 2 - DensityUtils.dpToPx(4f) * (iconsSize - 1)) / iconsSize
        for ((index,iconResId) in iconResIds.withIndex()) {
            val iconView = IconImageView(view.context).apply {
                imageResId = iconResId
                imageIconResId = if(index == 0) CreatorRes.DrawableIds.faceDetectIconPass else CreatorRes.DrawableIds.faceDetectIconFail
            }

            val layoutParams = (LinearLayout.LayoutParams(totalItemWidth,totalItemWidth)).apply {
                // Each icon gets 2dp only on its inner sides, so neighbours end up 4dp apart,
                // which matches the gaps in the width calculation.
                when(index) {
                    0 -> marginEnd = DensityUtils.dpToPx(2f)
                    iconsSize-1 -> marginStart = DensityUtils.dpToPx(2f)
                    else -> {
                        marginStart = DensityUtils.dpToPx(2f)
                        marginEnd = DensityUtils.dpToPx(2f)
                    }
                }
            }
            binding.iconContainer.addView(iconView,layoutParams)
        }
        // Defaults to false when the arguments or the flag are absent.
        changePicState.postOrSetValue(arguments?.getBoolean(KEY_SHOW_CHANGE_PIC) ?: false)
    }

    /**
     * Set only by confirm and read in onDismiss.
     */
    private var changedPic = false

    fun confirm() {
        changedPic = true
        close()
    }

    fun close() {
        FragmentUtils.dismissDialog(this) {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaches this fragment before getPage is read below.
        bindFragment(this)
        (getPage() as? PageArgs).let {
            Event(
                "detection_fail_popup_view", mapOf(
                    "function" to (it?.getPage()?.value ?: CreateType.I2V.value),
                )
            ).trackFragment(this)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal path, so the callback gets false unless confirm ran first.
        callback?.invoke(changedPic)
    }

    companion object {

        const val TAG = "FaceDetectFailDialog"
        const val KEY_SHOW_CHANGE_PIC = "key_show_change_pic"
        fun show(
            fragment: FragmentManager,
            showChangePic: Boolean,
            pageArgs: PageArgs? = null,
            callback: (Boolean) -> Unit
        ) {
            val args = toBundle(KEY_SHOW_CHANGE_PIC to showChangePic)
            args.putParcelable(EVENT_PARAMS_KEY, pageArgs)
            FaceDetectFailDialog().apply {
                arguments = args
                this.callback = callback
            }.show(fragment, TAG)
        }
    }
}
