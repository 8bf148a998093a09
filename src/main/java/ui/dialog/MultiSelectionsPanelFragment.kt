/*
 * Shows a dialog panel that lists selectable rows; tapping a row runs its callback and usually
 * closes the panel. Builder collects rows, a cancel option and four panel flags. show() packs the
 * flags into a PanelConfig in the fragment's arguments, while the rows and cancel option go into
 * plain fields through the private setters. onViewCreated reads the config lazily, applies the
 * flags, fills the RecyclerView through OptionAdapter and ItemViewHolder, and wires the cancel
 * button. The fields must be set before the view is created, because they are only read then.
 */
package ui.dialog

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.util.DensityUtils
import app.ui.binding2.CommonMultiSelectionItemBinding
import app.ui.binding2.CommonMultiSelectionsPanelFragmentBinding
import com.pelneren.moss.common.util.Anims
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.ViewUtils
import kotlinx.parcelize.Parcelize

class MultiSelectionsPanelFragment : BaseDialogFragment() {
    /**
     * Parcelable so it can be stored in the arguments Bundle; its defaults match the Builder's, so
     * a missing config gives the same panel as an untouched builder.
     */
    @Parcelize
    data class PanelConfig(
        val needShowCancelBtn: Boolean = true,
        val outsideCancelable: Boolean = true,
        val canDragClose: Boolean = false,
        val title: String = ""
    ): Parcelable

    /**
     * One row of the panel. An icon of 0 means no icon, a textColor equal to defaultText keeps the
     * layout's colour, and autoClose decides whether a tap also dismisses the panel.
     */
    data class ItemOption(
        val id: Int = 0,
        val icon: Int = 0,
        val content: CharSequence = "",
        val enabled: Boolean = true,
        val autoClose: Boolean = true,
        val textColor: Int = Anims.ColorRes.defaultText,
        val callBack: (() -> Unit)? = null
    )
    /**
     * Every field is nullable: null content leaves the cancel button with null text, and a null
     * textColor falls back to defaultText.
     */
    data class CancelItemOption(
        val id: Int? = 0,
        val content: CharSequence? = "Cancel",
        val textColor: Int? = Anims.ColorRes.cancelText,
        val callBack: (() -> Unit)? = null
    )
    /**
     * Set only through setOptions and kept as a plain field, unlike the panel flags, which travel
     * in the arguments.
     */
    private var options: List<ItemOption> = emptyList()
    private var cancelOption: CancelItemOption? = null

    /*
     * 面板配置
     * Panel Configuration
     */
    private val panelConfigLazy = lazy { readPanelConfig() }
    /**
     * Built on the config lazy, so its first read also reads the arguments.
     */
    private val outsideCancelableLazy = lazy { readOutsideCancelable() }

    private val layoutId: Int = Anims.Layout.commonMultiSelectionsPanelFragment

    override val layoutResId: Int get() {
        return layoutId
    }
    /**
     * Binds the inflated view and hands the dim view and content layout to showDimmedFragment.
     */
    override fun createBinding(v: View): CommonMultiSelectionsPanelFragmentBinding = CommonMultiSelectionsPanelFragmentBinding.bind(v).also {
        showDimmedFragment(it.commonDialogDim, it.commonDialogContentLyt)
    }
    /**
     * Casts the base binding to this panel's type so its views can be reached by name.
     */
    override val binding: CommonMultiSelectionsPanelFragmentBinding get() = super.binding as CommonMultiSelectionsPanelFragmentBinding

    /**
     * Taken from PanelConfig.outsideCancelable, which is true unless the builder turned it off.
     */
    override val dismissOnTouchOutside: Boolean get() {
        return outsideCancelableLazy.value
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 取消按钮显示
        if (!getPanelConfig().needShowCancelBtn) {
            // GONE also removes the button from layout, so it takes no space.
            binding.cancelButton.visibility = View.GONE
        }

        // 滑动关闭面板
        if (getPanelConfig().canDragClose) {
            // Only wired when canDragClose is set; each touch on dragArea goes to the helper, and
            // its return value becomes the listener's result.
            val helper = SwipeDismissHelper(this, binding.commonDialogContentLyt)
            binding.dragArea.setOnTouchListener { v, event ->
                helper.handleTouchEvent(event)
            }
        }

        setupOptionList()
        if (cancelOption != null) {
            // Copied to a local because the field is a var; a null content sets the button text to
            // null.
            val option = cancelOption
            binding.cancelButton.text = option?.content
            val textColor = option?.textColor ?: Anims.ColorRes.defaultText
            binding.cancelButton.setTextColor(ColorUtils.getColor(this, textColor))
            binding.cancelButton.setOnClickListener {
                // The callback runs before the dismiss and reads the field at click time.
                cancelOption?.callBack?.invoke()
                FragmentUtils.dismissSafely(this)
            }
        } else {
            // With no cancel option the button only dismisses the panel.
            binding.cancelButton.setOnClickListener {
                FragmentUtils.dismissSafely(this)
            }
        }

        // 设置标题
        binding.titleView.text = getPanelConfig().title
    }

    private fun setupOptionList() {
        // A vertical list, not reversed, so rows appear in list order.
        binding.optionList.layoutManager = LinearLayoutManager(binding.optionList.context, LinearLayoutManager.VERTICAL, false)
        binding.optionList.adapter = OptionAdapter(options)
    }

    /**
     * A missing argument or any Throwable while reading it gives the default PanelConfig. For
     * example, null arguments give a panel with the cancel button shown, outside taps closing it,
     * no drag closing and an empty title.
     */
    private fun readPanelConfig(): PanelConfig {
        return try {
            arguments?.getParcelable(EXTRA_OPTION_PANEL_CONFIG) ?: PanelConfig()
        } catch (e: Throwable) {
            PanelConfig()
        }
    }
    private fun readOutsideCancelable(): Boolean = getPanelConfig().outsideCancelable

    private fun getPanelConfig(): PanelConfig = panelConfigLazy.value


    /**
     * Returns this so the Builder can chain it in show().
     */
    private fun setOptions(options: List<ItemOption>): MultiSelectionsPanelFragment {
        this.options = options
        return this
    }

    private fun setCancelOption(cancelOption: CancelItemOption?) {
        this.cancelOption = cancelOption
    }

    inner class ItemViewHolder(val binding: CommonMultiSelectionItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Captured when the holder is created, before any bind changes the colour, so a recycled
         * holder can go back to the layout's colour list.
         */
        private val layoutTextColors = binding.label.textColors
        fun bind(data: ItemOption) {
            binding.label.text = data.content
            // Disabled items are drawn at 30% opacity and ignore clicks.
            binding.label.alpha = if (data.enabled) 1.0f else 0.3f
            // An icon of 0 means no icon, and any drawable from a previous bind is cleared.
            if (data.icon != 0) {
                ViewUtils.setStartDrawable(binding.label, data.icon)
                binding.label.compoundDrawablePadding = DensityUtils.dp(4)
            } else {
                binding.label.setCompoundDrawables(null, null, null, null)
            }
            // Each bind installs a new click handler. The enabled check runs at click time, and
            // the callback runs before any dismiss.
            ViewUtils.setDebouncedClick(binding.root) {
                if (!data.enabled) return@setDebouncedClick
                data.callBack?.invoke()
                if (data.autoClose) {
                    // Allowing state loss lets a tap close the panel even after the fragment's
                    // state has been saved.
                    dismissAllowingStateLoss()
                }
            }
            // The default colour is not applied here, so those labels get the colour from their
            // layout.
            if (data.textColor != Anims.ColorRes.defaultText) {
                binding.label.setTextColor(ColorUtils.getColor(this@MultiSelectionsPanelFragment, data.textColor))
            } else {
                binding.label.setTextColor(layoutTextColors)
            }
        }
    }

    /**
     * Reads the list given at construction; a later change to the fragment's field does not reach
     * an adapter that is already built.
     */
    inner class OptionAdapter(val options: List<ItemOption>) : RecyclerView.Adapter<ItemViewHolder>() {
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bind(options[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            // Inflated with attachToParent false, because the RecyclerView attaches the row
            // itself.
            return ItemViewHolder(CommonMultiSelectionItemBinding.inflate(layoutInflater, parent, false))
        }

        override fun getItemCount(): Int = options.size
    }
    /**
     * Holds the panel's settings until show(); the setters return the Builder for chaining, except
     * updateCancelOption.
     */
    class Builder {
        private val options = mutableListOf<ItemOption>()
        private var cancelOption: CancelItemOption? = null
        private var needShowCancelBtn: Boolean = true
        private var canDragClose: Boolean = false
        private var outsideCancelable: Boolean = true
        private var title: String = ""
        /**
         * Returns the builder's own mutable list under a read-only type.
         */
        fun getOptions(): List<ItemOption> = options
        fun getCancelOption(): CancelItemOption? = cancelOption
        fun setCancelOption(data: CancelItemOption): Builder {
            this.cancelOption = data
            return this
        }
        /**
         * Accepts null to clear the cancel option, and does not chain.
         */
        fun updateCancelOption(cancelOption: CancelItemOption?){
            this.cancelOption = cancelOption
        }

        /*
        * 是否允许点击外部关闭面板
        * Whether to allow clicking outside to close the panel
        * @param outsideCancelable true or false
        */
        fun setOutsideCancelable(outsideCancelable: Boolean): Builder {
            this.outsideCancelable = outsideCancelable
            return this
        }
        /*
        * 是否显示关闭按钮
        * Whether to show the close button
        * @param needShowCancelBtn true or false
        */
        fun setNeedShowCancelBtn(needShowCancelBtn: Boolean): Builder {
            this.needShowCancelBtn = needShowCancelBtn
            return this
        }
        /*
        * 是否允许滑动关闭面板
        * Whether to allow sliding to close the panel
        * @param canDragClose true or false
        */
        fun setCanDragClose(canDragClose: Boolean): Builder {
            this.canDragClose = canDragClose
            return this
        }
        /*
        * 标题
        * Title
        * @param title 标题
        */
        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        /**
         * Replaces the rows rather than appending: a builder holding 3 rows that is given a list
         * of 2 ends up with those 2.
         */
        fun setOptions(data: List<ItemOption>): Builder {
            options.clear()
            options.addAll(data)
            return this
        }

        /**
         * Each call creates a new fragment, always shown under the same FRAGMENT_TAG.
         */
        fun show(fragmentManager: FragmentManager) {
            MultiSelectionsPanelFragment().apply {
                val bundle = Bundle().apply {
                    putParcelable(
                        EXTRA_OPTION_PANEL_CONFIG,
                        PanelConfig(
                            needShowCancelBtn = needShowCancelBtn,
                            outsideCancelable = outsideCancelable,
                            canDragClose = canDragClose,
                            title = title
                        )
                    )
                }
                // Arguments are set before show(), so readPanelConfig finds the config on first
                // use.
                arguments = bundle
            }.setOptions(this.options.toList()).also {
                // The fragment gets a copy of the builder's list, so a later setOptions on
                // this builder does not change what the adapter reads.
                it.setCancelOption(cancelOption)
            }.show(
                fragmentManager,
                FRAGMENT_TAG
            )
        }
    }
    companion object {
        /**
         * The key is shared by show() when writing the config and by readPanelConfig when reading
         * it.
         */
        private const val EXTRA_OPTION_PANEL_CONFIG = "panel_config"
        private const val FRAGMENT_TAG = "CommentPanelFragment"
    }

}
