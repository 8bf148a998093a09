/*
 * Supplies the motion template panel's list and holds its current selection. The list comes from
 * AppSettingService's createMotionTemplateList as a single page, with each
 * CreateMotionTemplateItem wrapped for the binder. selectItem toggles selectedItem and announces a
 * new pick on the default EventBus.
 */
package creator.motionfree

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common.util.postOrSetValue
import motion.CreateMotionTemplateItem
import list.ListItem
import app.refresh.state.ListViewModel
import app.refresh.state.LoadParams
import app.refresh.state.PageData
import service.ServiceLocator
import app.settings.AppSettingService
import creator.motion.event.MotionTemplateEvent as MotionSelectEvent
import creator.motion.template.MotionTemplateBinder.MotionTemplateItem
import creator.motion.template.TemplateType as MotionType
import org.greenrobot.eventbus.EventBus

class MotionTemplateListViewModel : ListViewModel() {

    var selectedItem = MutableLiveData<CreateMotionTemplateItem?>(null)

    override suspend fun loadPageData(params: LoadParams, isPreLoad: Boolean, arguments: Bundle?): PageData {


        // hasMore = false makes the settings list the only page.
        val allowed = ServiceLocator.get(AppSettingService::class.java).setting.createMotionTemplateList
        return PageData(
            hasMore = false,
            success = true,
            items = allowed
        )
    }


    override suspend fun fetchPage(pageData: PageData, params: LoadParams): List<ListItem> {
        val result = mutableListOf<ListItem>()
        // Entries that are not CreateMotionTemplateItem are dropped. For example, three entries
        // where one has another type give two rows.
        pageData.items.forEach { content ->
            (content as? CreateMotionTemplateItem)?.let { result += MotionTemplateItem(it) }
        }

        return result
    }

    fun selectItem(item: CreateMotionTemplateItem) {
        // Tapping the item that is already selected, compared with ==, clears the selection.
        if (selectedItem.value == item) {
            selectedItem.postOrSetValue(null)
        } else {
            selectedItem.postOrSetValue(item)
            // Posted only when a template is picked, not when one is cleared.
            EventBus.getDefault().post(MotionSelectEvent(MotionType.TEMPLATE))
        }
    }


    class ViewModelFactory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Returns a new instance whatever modelClass is asked for.
            return MotionTemplateListViewModel() as T
        }
    }
}
