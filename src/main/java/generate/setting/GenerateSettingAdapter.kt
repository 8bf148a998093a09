/*
 * Shows setting rows, each with a title and up to two option buttons, in a list that tracks
 * impressions. SettingItem turns a setting type and its options into display text and enabled
 * flags for the first two slots. The adapter creates a SettingViewHolder for each row, and
 * bindItem gives the item to the data binding, sets the click listeners and sizes, then colours
 * the options from the view model's current selection. Clicks go back through the two lambdas
 * given to the adapter. The selection is read from vm.settingValues only when a row is bound, so a
 * row shows a new selection only after it is bound again.
 */
package generate.setting

import app.common.util.DensityUtils
import app.creator.setting.SettingViewModel
import app.transactions.model.ModelOption
import databinding.SearchBar
import impression.DefaultImpressionItem
import impression.ImpressionAdapter
import impression.ImpressionAdapter.ImpressionViewHolder
import impression.ImpressionItem
import impression.ImpressionManager
import list.ListItem
import com.pelneren.moss.business.creator.impl.CreatorRes
import com.pelneren.moss.common.util.ColorUtils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class GenerateSettingAdapter(
    val vm: SettingViewModel,
    impressionManager: ImpressionManager,
    private val titleClick: (GenerateSettingAdapter.SettingItem) -> Unit,
    private val settingClick: (SettingType, ModelOption, Boolean) -> Unit
) : ImpressionAdapter<GenerateSettingAdapter.SettingItem, GenerateSettingAdapter.SettingViewHolder>(impressionManager) {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): SettingViewHolder = SettingViewHolder(
        vm,
        SearchBar.inflate(inflater, parent, false),
        titleClick,
        settingClick
    )

    class SettingItem(
        val settingTitle: String,
        val settingType: SettingType,
        val configList: List<ModelOption>
    ) : ListItem, ImpressionItem by DefaultImpressionItem("item_view") {

        // The id comes from the setting type's ordinal, so two items of the same type get the same
        // id.
        override val id: Long
            get() = settingType.ordinal.toLong()

        // 格式化信息展示
        val title = settingTitle

        val option1Text = formatOption(0)
        // A missing option counts as enabled: getOrNull gives null, the elvis turns that into
        // false, and the negation makes it true.
        val option1Enabled = !(configList.getOrNull(0)?.disabled ?: false)

        val option2Text = formatOption(1)
        val option2Enabled = !(configList.getOrNull(1)?.disabled ?: false)

        // A missing index still gives text: "p" or "s" alone. An option whose text is "720" under
        // RESOLUTION gives "720p". SPEED ignores the text and picks one string when value is 1L
        // and the other string in every other case, including a missing option.
        fun formatOption(index: Int): String {
            val option = configList.getOrNull(index)

            return when (settingType) {
                SettingType.RESOLUTION -> "${option?.text ?: ""}p"
                SettingType.DURATION -> "${option?.text ?: ""}s"
                SettingType.SPEED -> {
                    if (option?.value == 1L) {
                        ColorUtils.getString(CreatorRes.StringIds.setting_speed_one)
                    } else {
                        ColorUtils.getString(CreatorRes.StringIds.setting_speed_other)
                    }
                }
            }
        }
    }

    class SettingViewHolder(
        val vm: SettingViewModel,
        val binding: SearchBar,
        private val titleClick: (SettingItem) -> Unit,
        private val settingClick: (SettingType, ModelOption, Boolean) -> Unit
    ) : ImpressionViewHolder<SettingItem>(binding.root) {

        private val optionContainers = listOf(binding.optionContainer1, binding.optionContainer2)
        private val textViews = listOf(binding.optionText1, binding.optionText2)
        /**
         * This is read once, from the freshly inflated layout, so that bindItem can restore it
         * after a one-option row has shrunk the margin on this reused holder.
         */
        private val defaultOption1MarginEnd = (binding.optionContainer1.layoutParams as? LinearLayout.LayoutParams)?.marginEnd ?: 0

        private fun onTitleClick(item: SettingItem, view: View) {
            titleClick(item)
        }

        /**
         * 设置选项-一-点击事件
         */
        private fun onOption1Click(item: SettingItem, view: View) {
            // Clicks on an empty slot are ignored. A disabled option is passed on as needing an
            // upgrade, so the callback decides how to react.
            val option = item.configList.getOrNull(0) ?: return
            settingClick.invoke(item.settingType, option, !item.option1Enabled)
        }

        /**
         * 设置选项-二-点击事件
         */
        private fun onOption2Click(item: SettingItem, view: View) {
            val option = item.configList.getOrNull(1) ?: return
            settingClick.invoke(item.settingType, option, !item.option2Enabled)
        }

        override fun bindItem(item: SettingItem) {
            super.bindItem(item)

            // executePendingBindings applies the item to the views now rather than on the next
            // frame, so the row shows this item's values before it is drawn.
            binding.setItem(item)
            binding.executePendingBindings()

            binding.titleContainer.setOnClickListener { view -> onTitleClick(item, view) }
            binding.info.visibility = if (item.settingType == SettingType.SPEED) View.VISIBLE else View.GONE
            // This must come after setOnClickListener, because setting a listener makes the view
            // clickable. Setting the flag afterwards is what turns off title clicks on rows that
            // are not SPEED.
            binding.titleContainer.isClickable = item.settingType == SettingType.SPEED

            // The second slot is hidden when there are zero or one options, but the first slot
            // stays visible even when the list is empty. With exactly one option, the first slot's
            // end margin becomes 2dp; otherwise the captured default is put back.
            binding.optionContainer2.visibility = if (item.configList.size > 1) View.VISIBLE else View.GONE

            (binding.optionContainer1.layoutParams as? LinearLayout.LayoutParams)?.marginEnd =
                if (item.configList.size == 1) DensityUtils.dpToPx(2F) else defaultOption1MarginEnd

            binding.optionContainer1.setOnClickListener { view -> onOption1Click(item, view) }
            binding.optionContainer2.setOnClickListener { view -> onOption2Click(item, view) }

            // 设置选项状态
            val selectedValue = vm.settingValues.value?.get(item.settingType)

            // Both slots are reset because a reused holder may still show the previous row's
            // selected colours.
            if (selectedValue == null) {
                // 未选择时两个选项均显示为未选中状态
                binding.optionContainer1.background = ColorUtils.getDrawable(CreatorRes.DrawableIds.bg_setting_option_normal)
                binding.optionText1.setTextColor(ColorUtils.getColor(CreatorRes.ColorIds.setting_option_text_normal))
                binding.optionContainer2.background = ColorUtils.getDrawable(CreatorRes.DrawableIds.bg_setting_option_normal)
                binding.optionText2.setTextColor(ColorUtils.getColor(CreatorRes.ColorIds.setting_option_text_normal))

                return
            }

            // indexOfFirst gives -1 when the value is not among the options, so every slot falls
            // to the normal branch. With option values [1, 2] and a selected value of 2, the index
            // is 1 and only the second slot is highlighted. When values repeat, only the first
            // match is highlighted.
            val selectedIndex = item.configList.indexOfFirst { it.value == selectedValue }

            // 遍历所有选项容器和对应的 TextView
            optionContainers.forEachIndexed { index, container ->
                val textView = textViews.getOrNull(index)

                if (index == selectedIndex) {
                    container.background = ColorUtils.getDrawable(CreatorRes.DrawableIds.bg_setting_option_selected)
                    textView?.setTextColor(ColorUtils.getColor(CreatorRes.ColorIds.setting_option_text_selected))
                } else {
                    container.background = ColorUtils.getDrawable(CreatorRes.DrawableIds.bg_setting_option_normal)
                    textView?.setTextColor(ColorUtils.getColor(CreatorRes.ColorIds.setting_option_text_normal))
                }
            }
        }
    }
}
