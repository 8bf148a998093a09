/*
 * Holds a current page and a page count as observable values and derives a label and two
 * navigation flags from them. The label and forward flag combine both sources, while the back flag
 * maps the current page alone and is true only above zero.
 */
package app.home.floatview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.common.util.combine
import app.common.util.orZero
import creator.config.ProcessingType

class PageIndicator(
    val type: ProcessingType
) {
    val currentPage = MutableLiveData(0)
    val pageCount = MutableLiveData(0)

    val pageLabel: MediatorLiveData<String> =
        MediatorLiveData<String>().combine(
        currentPage,
        pageCount
    ) { current, count -> formatProgress(current, count) }

    val canAdvance: MediatorLiveData<Boolean> =
        MediatorLiveData<Boolean>().combine(
        currentPage,
        pageCount
    ) { current, count -> pageAvailable(current, count) }

    val canGoBack: LiveData<Boolean> = currentPage.map { isPositive(it) }

    private fun isPositive(value: Int?): Boolean = value.orZero() > 0

    private fun pageAvailable(current: Int?, count: Int?): Boolean =
        count.orZero() >= current.orZero()

    /**
     * The count comes first, so current 2 with count 5 gives "5/2".
     */
    private fun formatProgress(current: Int?, count: Int?): String =
        "${count.orZero()}/${current.orZero()}"
}
