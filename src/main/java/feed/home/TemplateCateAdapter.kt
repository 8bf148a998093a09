/*
 * Binds template categories as rows, each holding a nested list of template tiles. Every holder
 * owns one MultiTypeAdapter backed by TemplateItemBinder. bindItem works out a tile size from the
 * screen width, cateWeight and dimensionRatio, writes that size and the shared event params into
 * each template item, and sets the row's RecyclerView height to the tile height. The category's
 * list is then handed to the nested adapter.
 */
package feed.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.util.DensityUtils
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.feed.impl.FeedR
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.ViewUtils
import feed.binding.FeedListBinding
import impression.ImpressionManager
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder
import list.ListItem

/**
 * @brief 模板分类列表
 */
class TemplateCateAdapter(val imprMgr: ImpressionManager, val eventParams: Map<String, Any>, val callback: TemplateCallback): BaseItemBinder<TemplateCateAdapter.TemplateCateItem, TemplateCateAdapter.TemplateCateViewHolder>() {

    /**
     * In the size formula, cateWeight serves as the column count: it sets both the number of 8 dp
     * gaps (truncated) and the divisor.
     */
    class TemplateCateItem(
        val templateCateName: String,
        val dimensionRatio: String,
        val cateWeight: Float,
        val templateCateList: MutableList<TemplateItemBinder.TemplateItem> = mutableListOf(),
    ): ListItem {
        override val id: Long = hashCode().toLong()
    }

    class TemplateCateViewHolder(v: View, imprMgr: ImpressionManager, val eventParams: Map<String, Any>, val callback: TemplateCallback) : BaseViewHolder<TemplateCateItem>(v) {
        private val binding = FeedListBinding.bind(v)
        private val adapter = MultiTypeAdapter().apply {
            // Stable ids come from each TemplateItem's id, so those ids must be unique within a
            // category.
            setHasStableIds(true)
            register(
                TemplateItemBinder.TemplateItem::class.java,
                TemplateItemBinder(imprMgr,callback),
            )
        }
        override fun bindItem(item: TemplateCateItem) {
            super.bindItem(item)
            binding.viewModel = item
            // 计算每个item的宽和高
            val itemWidth = (ColorUtils.getScreenWidth(itemView.context) -
                    item.cateWeight.toInt() * DensityUtils.dp(8) -
                    DensityUtils.dp(16)
            ) / item.cateWeight
            // The ratio is either a plain number or "w:h", read as h/w. So "16:9" gives 0.5625 and
            // a 180 px height for a 320 px width. Any other form throws.
            val ratio = item.dimensionRatio.toFloatOrNull() ?: item.dimensionRatio.split(":").run {
                this[1].toFloat() / this[0].toFloat()
            }
            val itemHeight = itemWidth * ratio
            ViewUtils.setViewHeight(binding.recyclerView, itemHeight.toInt())
            binding.recyclerView.apply {
                item.templateCateList.forEach {
                    // putAll writes into each item's own map on every bind, so these keys
                    // overwrite same-named keys the item already had.
                    it.eventParams.putAll(eventParams)
                    it.width = itemWidth.toInt()
                    it.height = itemHeight.toInt()
                }
                this@TemplateCateViewHolder.adapter.items = item.templateCateList
                this@TemplateCateViewHolder.adapter.notifyDataSetChanged()
                setAdapter(this@TemplateCateViewHolder.adapter)
            }
            // This forces the binding to apply the new viewModel now, rather than on the next
            // frame, so a recycled row does not briefly show the previous category.
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): TemplateCateViewHolder {
        val inflatedView = inflater.inflate(FeedR.LayoutRes.feed_list, parent, false)
        return TemplateCateViewHolder(inflatedView,imprMgr, eventParams, callback)
    }
}
