/*
 * Rebuilds each assigned items list as headers, then the incoming values minus any header or
 * footer, then footers. onBindViewHolder fires load callbacks when a bound position nears either
 * end. getHeaders and getFooters hand out the mutable lists themselves, so changes to them appear
 * only on the next items assignment. afterTriggered and beforeTriggered let each callback fire
 * once per entry into its zone.
 */
package app.refresh.state

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import list.ListItem

/**
 * 列表适配器：
 * - 设置数据时自动将 [headers] 和 [footers] 拼接到数据列表首尾
 * - 绑定位置不小于 itemCount + loadMoreOffset 时触发「加载更多」
 * - 绑定位置不大于 loadBackOffset 时触发「加载上一页」
 * - 进入触发区域后仅回调一次，离开该区域后重置标记
 */
open class ListAdapter(
    private val loadMoreOffset: Int = -2,
    private val onLoadAfter: (() -> Unit)? = null,
    private val loadBackOffset: Int = 2,
    private val onLoadBefore: (() -> Unit)? = null,
) : MultiTypeAdapter() {

    interface HeaderItem : ListItem

    interface FooterItem : ListItem

    private val headers = mutableListOf<HeaderItem>()
    private val footers = mutableListOf<FooterItem>()

    /**
     * 当前列表数据（含 header/footer）；赋值时过滤掉传入的 header/footer，再拼接 header/footer
     */
    override var items: List<Any> = ArrayList()
        set(value) {
            val allData = mutableListOf<Any>()
            allData.addAll(headers)
            // Filtering lets items be set from its own current value without doubling the headers
            // or footers.
            allData.addAll(value.filter { it !is HeaderItem && it !is FooterItem })
            allData.addAll(footers)
            field = allData
        }

    // 加载触发标记（unsetPosition 表示未触发，避免重复回调）
    private val unsetPosition: Int = Int.MAX_VALUE
    /**
     * Both flags are only compared with unsetPosition; the stored position is not otherwise read.
     */
    private var afterTriggered: Int = unsetPosition
    private var beforeTriggered: Int = unsetPosition

    /** Footer 数量 */
    fun getFooterCount() = footers.size

    /** 获取所有 Footer */
    fun getFooters() = footers

    /** Header 数量 */
    fun getHeaderCount() = headers.size

    /** 获取所有 Header */
    fun getHeaders() = headers

    /** 实际数据数量（不含 header/footer） */
    fun getDataCount(): Int {
        // Scans the whole list on every call, so the cost grows with the number of items.
        return items.filter { it !is HeaderItem && it !is FooterItem }.size
    }

    /**
     * 重写绑定方法：
     * 1. 调用 super.onBindViewHolder() 完成实际绑定
     * 2. 绑定到底部附近时回调 [onLoadAfter]
     * 3. 绑定到顶部附近时回调 [onLoadBefore]
     *
     * 去重机制：在触发区域内仅回调一次，离开区域后重置标记。
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int, payloads: List<Any>) {
        super.onBindViewHolder(holder, position, payloads)

        // 判断是否接近列表底部 → 触发「加载下一页」
        // loadMoreOffset 为负值时表示距末项的偏移，例如 -2 → position >= itemCount - 2
        if (position >= itemCount + loadMoreOffset && afterTriggered == unsetPosition) {
            // Example: itemCount 10 and loadMoreOffset -2 give the zone 8 to 9; binding 8 fires
            // onLoadAfter, binding 9 then does not, and only a later bind below 8 re-arms it.
            afterTriggered = position
            onLoadAfter?.invoke()
        }
        if (position < itemCount + loadMoreOffset) {
            afterTriggered = unsetPosition
        }

        // 判断是否接近列表顶部 → 触发「加载上一页」
        if (position <= loadBackOffset && beforeTriggered == unsetPosition) {
            // With loadBackOffset 2, positions 0 to 2 form the zone; a bind at 5 re-arms it.
            beforeTriggered = position
            onLoadBefore?.invoke()
        }
        if (position > loadBackOffset) {
            beforeTriggered = unsetPosition
        }
    }

}
