package share.panel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.paging.StateViewModel
import binder.ShareItemBinder
import share2.ImmutableShareEventParamsModel
import share2.ImageShareItem
import share2.SharePanelSetting

/** The share panel's state: its two rows of targets and the image it shares, if any. */
class ShareViewModel(
    val setting: SharePanelSetting?,
    val eventParams: ImmutableShareEventParamsModel?,
) : StateViewModel() {
    /** The image shown above the targets; null for a panel without one. */
    val pendingShare: ImageShareItem.ImageShareContent? = setting?.previewImageValue

    val firstLineItems = MutableLiveData<List<ShareItemBinder.ShareItemRow>>(emptyList())
    val secondLineItems = MutableLiveData<List<ShareItemBinder.ShareItemRow>>(emptyList())

    fun setFirstLineItems(list: List<ShareItemBinder.ShareItemRow>) {
        firstLineItems.value = list
    }

    fun setSecondLineItems(list: List<ShareItemBinder.ShareItemRow>) {
        secondLineItems.value = list
    }

    class Factory(
        private val setting: SharePanelSetting?,
        private val eventParams: ImmutableShareEventParamsModel?,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ShareViewModel(setting, eventParams) as T
    }
}
