/*
 * Turns a free-motion group row into its title and a row of text buttons, one per motion in the
 * group. On each bind the holder throws away the previous buttons and builds new ones. A motion is
 * marked as chosen when its bean key is in the view model's selectedBeans map. A tap hands the
 * button's motion to onSelect; the marks change only when the row is bound again.
 */
package creator.motion

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.common.util.dp
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.common.util.ColorUtils
import creator.motion.template.MotionTemplate
import creator.motionfree.MotionFreeListViewModel
import impression.ImpressionAdapter
import impression.ImpressionManager
import motion.MotionItem

/** Binds a group of free motions: its title and a button per motion, the chosen ones marked. */
class MotionTemplateViewBinder(
    impressionManager: ImpressionManager,
    private val viewModel: MotionFreeListViewModel,
    private val onSelect: (MotionItem) -> Unit,
) : ImpressionAdapter<MotionTemplate.FreeItem, MotionTemplateViewBinder.ViewHolder>(impressionManager) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        ViewHolder(inflater.inflate(R.layout.motion_free_group_item, parent, false))

    inner class ViewHolder(view: View) : ImpressionAdapter.ImpressionViewHolder<MotionTemplate.FreeItem>(view) {
        private val title = view.findViewById<TextView>(R.id.motion_group_title)!!
        private val modes = view.findViewById<LinearLayout>(R.id.motion_group_modes)!!

        override fun bindItem(item: MotionTemplate.FreeItem) {
            super.bindItem(item)
            title.text = item.group.title
            // Holders are reused, so without this the buttons of earlier groups would pile up in
            // the same row.
            modes.removeAllViews()
            // For each motion, a null selectedBeans value counts as an empty map, so no motion is
            // marked until a selection exists.
            item.group.items.forEach { motion ->
                val chosen = viewModel.selectedBeans.value.orEmpty().containsKey(viewModel.beanKey(motion))
                modes.addView(TextView(modes.context).apply {
                    text = motion.label
                    isSelected = chosen
                    // The text colour is the same in both states; only the background sets a
                    // chosen motion apart.
                    setTextColor(ColorUtils.getColor(R.color.template_name_unselected))
                    setBackgroundColor(ColorUtils.getColor(if (chosen) R.color.motion_mode_selected else R.color.motion_mode_normal))
                    // Padding is given in dp and converted to pixels; the layout params below add
                    // an 8dp end margin after each button.
                    setPadding(12f.dp, 6f.dp, 12f.dp, 6f.dp)
                    setOnClickListener { onSelect(motion) }
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { marginEnd = 8f.dp })
            }
        }
    }
}
