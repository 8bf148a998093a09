/*
 * Shows a cancelable dialog at the bottom of the screen that lists debug entries in a
 * RecyclerView. The list starts with one entry holding the bundle info as pretty JSON. After it
 * come the caller's custom items and anything already in the adapter. onCreate inflates the layout
 * and fills the list; show() then stretches the window to full width and refills the list if it is
 * still empty. addItem and addItems append to the adapter's current list and announce only the
 * inserted positions.
 */
package app.debug

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import app.bridge.AppBundle
import app.bridge.AppHost
import app.debug.DebugItemBinder.DebugItem
import com.drakeet.multitype.MultiTypeAdapter
import databinding.DebugDialogBinding
import identity.Utils
import kotlinx.parcelize.Parcelize

/**
 * 调试对话框 - 显示 Bundle 信息和自定义调试项
 *
 * @param context 上下文
 * @param debugInfo Bundle 相关调试信息（可为空）
 * @param customItems 额外的自定义调试项
 */
class MMDebugDialog(
    context: Context,
    private val debugInfo: DebugInfo?,
    private val customItems: List<DebugItem> = emptyList()
) : Dialog(context) {

    @Parcelize
    data class DebugInfo(
        val bundleInfo: AppBundle?
    ) : Parcelable

    companion object {
        fun create(
            context: Context,
            debugInfo: DebugInfo?,
            customItems: List<DebugItem> = emptyList()
        ): MMDebugDialog {
            return MMDebugDialog(context, debugInfo, customItems)
        }
    }

    /**
     * Assigned in onCreate; reading it earlier throws, so initViews and initDebugList must run
     * after inflation.
     */
    private lateinit var binding: DebugDialogBinding

    /**
     * Created on first access, which may come before onCreate, so items added early are held in
     * adapter.items.
     */
    val adapter by lazy {
        MultiTypeAdapter().apply {
            setHasStableIds(true)
            register(DebugItem::class.java, DebugItemBinder())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppHost.logger().debug("MMDebugDialog", "onCreate called")

        // 使用 DataBinding 加载布局
        binding = DebugDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // Gives the layout's binding expressions access to this dialog.
        binding.dialog = this

        initViews()

        AppHost.logger().debug("MMDebugDialog", "onCreate completed")
    }

    private fun initViews() {
        AppHost.logger().debug("MMDebugDialog", "initViews called")

        // 设置对话框属性
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // 设置 RecyclerView Adapter
        binding.recyclerView.adapter = adapter

        // 加载调试列表
        initDebugList()

        AppHost.logger().debug("MMDebugDialog", "initViews completed")
    }

    /**
     * 初始化调试列表
     * 整合 Bundle 信息和额外自定义项目
     */
    private fun initDebugList() {
        AppHost.logger().debug("MMDebugDialog", "initDebugList called")

        val mutableList = ArrayList<DebugItem>()
        mutableList.addAll(defaultItems())

        if (customItems.isNotEmpty()) {
            mutableList.addAll(customItems)
        }
        // Keeps items added through addItem or addItems before the list was built, placing them
        // after the default and custom items.
        mutableList.addAll(adapter.items.filterIsInstance<DebugItem>())

        if (mutableList.isEmpty()) {
            mutableList.add(DebugItem("No Debug Info", "暂无调试信息"))
        }

        adapter.items = mutableList
        adapter.notifyDataSetChanged()

        AppHost.logger().debug("MMDebugDialog", "initDebugList completed, items count: ${mutableList.size}")
    }

    private fun defaultItems(): List<DebugItem> {
        // With no debugInfo, or no bundleInfo in it, the entry's value is the text "Null".
        val bundleInfo = bundleInfoText(this.debugInfo?.bundleInfo)
        return listOf(DebugItem(
            key = "bundleInfo",
            value = bundleInfo,
            onClick = {}
        ))
    }

    /**
     * 添加单个调试项
     */
    fun addItem(item: DebugItem) {
        val currentItems = adapter.items.toMutableList()
        currentItems.add(item)
        adapter.items = currentItems
        // The new item is the last one: with three rows before, position 3 is announced.
        adapter.notifyItemInserted(currentItems.size - 1)
    }

    /**
     * 添加多个调试项
     */
    fun addItems(items: List<DebugItem>) {
        val currentItems = adapter.items.toMutableList()
        val oldSize = currentItems.size
        currentItems.addAll(items)
        adapter.items = currentItems
        // Announces only the appended range: two rows before and three added gives start 2, count
        // 3.
        adapter.notifyItemRangeInserted(oldSize, items.size)
    }

    /**
     * Bundle 信息
     */
    private fun bundleInfoText(bundle: AppBundle?): String =
        bundle?.let { Utils.safeCall { prettyGson.toJson(it) } } ?: "Null"

    override fun show() {
        AppHost.logger().debug("MMDebugDialog", "show() called")
        // super.show() runs onCreate on the first show, so the binding and list exist before the
        // steps below.
        super.show()

        // 设置对话框窗口属性
        window?.apply {
            // 设置底部弹出，宽度铺满
            val params = attributes
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Reassigning attributes is what applies the changed gravity and width to the window.
            attributes = params

            AppHost.logger().debug("MMDebugDialog", "Window size set - width: MATCH_PARENT, height: ${params.height}")
        }

        // 确保 adapter 有数据
        if (adapter.items.isEmpty()) {
            AppHost.logger().debug("MMDebugDialog", "Adapter items empty, initializing debug list")
            initDebugList()
        }

        AppHost.logger().debug("MMDebugDialog", "show() completed, adapter items count: ${adapter.items.size}")
    }
}
