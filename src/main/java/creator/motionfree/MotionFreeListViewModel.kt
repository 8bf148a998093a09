/*
 * Supplies a free-motion picker list and tracks which motion items the user has selected.
 * loadPageData returns the whole list from the app setting as a single page with no further pages,
 * and fetchPage turns its CreateFreeMotionItem entries into FreeItem rows. updateSelection applies
 * each tapped item to the selectedBeans map under toggle, reserved-key, one-per-type and size-cap
 * rules, then publishes the new map.
 */
package creator.motionfree

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common.util.postOrSetValue
import org.greenrobot.eventbus.EventBus
import list.ListItem
import app.refresh.state.ListViewModel
import app.refresh.state.LoadParams
import app.refresh.state.PageData
import service.ServiceLocator
import app.settings.AppSettingService
import com.pelneren.moss.business.creator.impl.CreatorRes
import com.pelneren.moss.common.util.ColorUtils
import creator.motion.event.MotionTemplateEvent
import motion.CreateFreeMotionItem
import motion.MotionItem
import creator.motion.template.MotionTemplate
import creator.motion.template.TemplateType

class MotionFreeListViewModel : ListViewModel() {

    val maxSelected = 3
    /**
     * Keys come from beanKey, so at most one entry exists per type-id pair.
     */
    val selectedBeans = MutableLiveData<Map<String, MotionItem>>(emptyMap())
    private val reservedKeys = listOf("static")

    override suspend fun loadPageData(
        params: LoadParams,
        reload: Boolean,
        extra: Bundle?
    ): PageData {
        val value =
            ServiceLocator.get<AppSettingService>().setting.createFreeMotionList
        val pageData = PageData(
            success = true, hasMore = false, items = value
        )
        return pageData
    }

    override suspend fun fetchPage(
        pageData: PageData,
        params: LoadParams
    ): List<ListItem> {
        // 转化为列表项
        val items = pageData.items.mapNotNull { item ->
            (item as? CreateFreeMotionItem)?.let { MotionTemplate.FreeItem(it) }
        }
        return items
    }

    fun updateSelection(beans: List<MotionItem>) {
        if (beans.isEmpty()) {
            return
        }
        // Posted for every non-empty call, before the selection changes and even if nothing ends
        // up added.
        EventBus.getDefault().post(MotionTemplateEvent(TemplateType.FREE))
        val selected = selectedBeans.value.orEmpty().toMutableMap()
        for (m in beans) {
            val key = beanKey(m)
            // Tapping an already selected item toggles it off.
            if (selected.containsKey(key)) {
                selected.remove(key)
                continue
            }
            // 如果选择的是“原地”镜头运动，则清除其它镜头运动
            if (key.isReserved()) {
                selected.clear()
                selected[key] = m
                continue
            }
            // 已选中“原地”镜头运动时，先将其移除
            if (selected.keys.any { it.isReserved() }) {
                selected.entries.removeAll { it.key.isReserved() }
            }
            // 一个模版只能选一个模式
            val sameTemplateKey = selected.keys.firstOrNull { key2 ->
                key2.startsWith("${m.type}-")
            }
            if (sameTemplateKey != null) {
                selected.remove(sameTemplateKey)
            }
            // With three items of different types selected, a fourth of a new type is rejected
            // with a toast.
            if (selected.size < maxSelected) {
                selected[key] = m
            } else {
                ColorUtils.showToast(
                    ColorUtils.getString(
                        CreatorRes.StringIds.motion_free_max_selected_toast,
                        maxSelected
                    )
                )
            }
        }
        selectedBeans.postOrSetValue(selected)
    }

    fun beanKey(bean: MotionItem): String {
        return "${bean.type}-${bean.id}"
    }

    private fun String.isReserved(): Boolean {
        // Matching is case-insensitive on the key prefix, so any type starting with "static" in
        // any case counts as reserved.
        return reservedKeys.any { this.startsWith(it, ignoreCase = true) }
    }

    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MotionFreeListViewModel() as T
        }
    }
}
