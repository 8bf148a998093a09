/*
 * Holds the page state, starting as empty content, and a loading flag starting false.
 */
package app.paging

import androidx.lifecycle.MutableLiveData

open class StateViewModel : BaseViewModel() {
    /**
     * 用于 fragment 主内容的数据
     */
    val state = MutableLiveData<UiState>(ContentState())

    /**
     * 加载状态
     */
    var loading = MutableLiveData(false)
}
