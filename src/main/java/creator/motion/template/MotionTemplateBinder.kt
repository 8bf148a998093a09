/*
 * Binds motion template entries into square cells sized for a four-column grid, with impression
 * tracking from ImpressionAdapter. The adapter gives every ViewHolder the shared view model and
 * select callback. bindItem sizes the cell, loads the cover frame and highlights the cell whose
 * key matches the view model's selectedItem. MotionTemplateItem wraps a CreateMotionTemplateItem
 * and exposes its label, frame URL and a LiveData load flag.
 */
package creator.motion.template

import motion.CreateMotionTemplateItem
import androidx.lifecycle.MutableLiveData
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.util.dp
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.ViewUtils
import com.pelneren.moss.common.util.loadImage
import com.pelneren.moss.common.util.clickWithDebounce
import creator.motionfree.MotionTemplateListViewModel
import creator.databinding.MotionTemplateItemBinding
import app.AppContext
import impression.DefaultImpressionItem
import impression.ImpressionAdapter
import impression.ImpressionItem
import impression.ImpressionManager
import list.ListItem
import creator.motion.template.MotionTemplateBinder.MotionTemplateItem

class MotionTemplateBinder(
    impressionManager: ImpressionManager,
    private  val viewModel: MotionTemplateListViewModel,
    private val onTemplateSelect: (MotionTemplateItem) -> Unit
) : ImpressionAdapter<MotionTemplateItem, MotionTemplateBinder.ViewHolder>(impressionManager) {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        return ViewHolder(
            MotionTemplateItemBinding.inflate(inflater, parent, false),
            viewModel = viewModel,
            onTemplateSelect = onTemplateSelect
        )
    }

    class ViewHolder(
        val binding: MotionTemplateItemBinding,
        val viewModel: MotionTemplateListViewModel,
        val onTemplateSelect: (MotionTemplateItem) -> Unit
    ) : ImpressionAdapter.ImpressionViewHolder<MotionTemplateItem>(binding.root) {
        override fun bindItem(item: MotionTemplateItem) {
            super.bindItem(item)
            binding.setItem(item)
            // The lifecycle owner lets bound LiveData, such as the item's loading flag, update the
            // layout. executePendingBindings applies the values now instead of on the next frame.
            binding.setLifecycleOwner(ViewUtils.lifecycleOwnerOf(binding.root))
            binding.executePendingBindings()
            binding.itemContainer.apply {
                // Both sizes come from the shared companion values, so every cell gets the same
                // size whatever its image.
                layoutParams.width = getItemWidth().toInt()
                layoutParams.height = getItemHeight().toInt()
            }
            (binding.root.layoutParams as ViewGroup.MarginLayoutParams).setMargins(4f.dp, 4f.dp, 4f.dp, 4f.dp)
            binding.root.clickWithDebounce { onTemplateSelect.invoke(item) }

            binding.coverImage.apply {
                // description holds the frame URL. When it is empty, no load starts and the
                // loading flag keeps its current value, which is false for a new item.
                if (item.getDescription().isNotEmpty()) {
                    loadImage(
                        item.getDescription(),
                        false, getItemWidth().toInt() to getItemHeight().toInt(),
                        loadSuccess = { item.getLoading().value = true },
                        loadFailed = { item.getLoading().value = false }
                    )
                }
            }

            // Holders are reused, so both branches set the mask and text color explicitly. Without
            // this, a recycled cell could keep a previous item's highlight.
            if (viewModel.selectedItem.value?.key == item.getData().key) {
                binding.selectedMask.visibility = View.VISIBLE
                binding.nameText.setTextColor(ColorUtils.getColor(R.color.template_name_selected))
            } else {
                binding.selectedMask.visibility = View.GONE
                binding.nameText.setTextColor(ColorUtils.getColor(R.color.template_name_unselected))
            }

        }
    }

    class MotionTemplateItem(private val data: CreateMotionTemplateItem) : ListItem,
        ImpressionItem by DefaultImpressionItem("motion_template_item_view") {

        private fun getTemplateId(): String? {
            return data.key
        }

        override val id: Long get() {
            // The key's hash serves as the id. With a null key, it falls back to this object's own
            // hashCode, which depends on the instance rather than the data.
            return getTemplateId()?.hashCode()?.toLong() ?: hashCode().toLong()
        }

        private val name = data.label
        private val description = data.media.frameUrl
        val coverUrl = data.media.frameUrl

        fun getData(): CreateMotionTemplateItem {
            return data
        }

        // true once the preview image has loaded, false if loading failed
        private val loading = MutableLiveData(false)

        fun getLoading(): MutableLiveData<Boolean> {
            return loading
        }

        fun getName() = name

        fun getDescription() = description
    }

    companion object {
        /**
         * Computed once, when the companion is first used: screen width minus 12dp padding on each
         * side and three 8dp gaps, split over four columns. For example, at 3px per dp on a 1080px
         * screen, (1080 - 72 - 72) / 4 = 234px. Height equals width, so cells are square.
         */
        private val itemWidth = (ColorUtils.getScreenWidth(AppContext.context) - 12f.dp * 2 - 8f.dp * 3) / 4f
        private val itemHeight = itemWidth

        fun getItemHeight() = itemHeight

        fun getItemWidth() = itemWidth
    }
}
