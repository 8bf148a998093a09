/*
 * Tests ListFragment and ListViewModel paging with a view model that serves three pages of ten
 * rows. The first test covers the automatic refresh followed by load-more until hasMore is false,
 * then a pull-to-refresh that starts again at page 0. The second covers header-aware inserts and
 * moves, and the third covers refresh header and footer being attached again when the view is
 * recreated. settle() advances the main looper's clock in 50 ms steps until a condition holds.
 */
package app.refresh.state

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBinding
import app.paging.UiState
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import com.pelneren.moss.common.util.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import list.ListItem
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ListFragmentTest {
    data class Row(override val id: Long) : ListItem

    /**
     * Implementing HeaderItem makes the adapter treat this item as a header that rows stay below.
     */
    data class Header(override val id: Long) : ListAdapter.HeaderItem

    class RowBinder : BaseItemBinder<Row, BaseViewHolder<Row>>() {
        /**
         * Each row is a plain 20-pixel-high TextView, so no layout is inflated.
         */
        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
            BaseViewHolder<Row>(TextView(parent.context).apply { height = 20 })
    }

    /** Pages of 10 rows; there are 3 pages. */
    class RowsViewModel : ListViewModel() {
        override var canLoadMore = true
        val requested = mutableListOf<String>()
        /**
         * Holds the page the next load-more asks for; each load sets it to one past the page just
         * served.
         */
        private val nextPage = AtomicInteger(0)

        override suspend fun loadPageData(loadType: LoadParams, isAdvancedLoadBefore: Boolean, extra: Bundle?): PageData {
            // A refresh always serves page 0. For example, after Refresh:0 and LoadMore:1,
            // nextPage is 2, and the next load-more returns rows 20 to 29 with hasMore false
            // because 2 < 2 fails.
            val page = if (loadType.isRefresh()) 0 else nextPage.get()
            // Records entries such as Refresh:0 or LoadMore:1, so the tests can check the order of
            // requests.
            requested += "${loadType.getLabel()}:$page"
            nextPage.set(page + 1)
            return PageData(success = true, hasMore = page < 2, items = (0 until 10).map { Row(page * 10L + it) }, page = page)
        }

        /**
         * Returns the page's items unchanged; the unchecked cast holds because loadPageData only
         * puts Rows in them.
         */
        @Suppress("UNCHECKED_CAST")
        override suspend fun fetchPage(pageData: PageData, loadType: LoadParams) = pageData.items as List<ListItem>
    }

    class RowsPage : ListFragment() {
        override val viewModel: RowsViewModel by viewModels()
        override val loadingConfig = UiState.Config(loadingDelay = 0, contentDelay = 0)
        override fun getLayoutId() = R.layout.fragment_paging_list
        override fun createBinding(view: View) = ViewBinding { view }
        override fun bindAdapter(adapter: MultiTypeAdapter) {
            adapter.register(Row::class.java, RowBinder())
        }
    }

    class RowsActivity : ContainerActivity<RowsPage>() {
        override val transitionConfig = TransitionConfig.NONE
        override fun createFragment() = RowsPage()
    }

    /**
     * Each round advances the looper's clock by 50 ms, then sleeps 5 ms so background loads can
     * progress, for at most 200 rounds. It returns silently on timeout, so the assertions after it
     * report the failure.
     */
    private fun settle(until: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return
            Thread.sleep(5)
        }
    }

    @Test
    fun loadsMoreAtItsEndAndRefreshes() {
        val activity = Robolectric.buildActivity(RowsActivity::class.java).setup().get()
        val page = activity.fragment!!
        val vm = page.viewModel

        // The first page comes from the automatic refresh; binding its last rows loads the next
        // pages, until the last one.
        settle { vm.adapter.getDataCount() == 30 && vm.loadState.value is IdleLoadState }
        assertEquals(30, vm.adapter.getDataCount())
        // There are exactly three requests because the third page's hasMore is false, so no fourth
        // load-more follows.
        assertEquals(listOf("Refresh:0", "LoadMore:1", "LoadMore:2"), vm.requested)

        // Pulling down refreshes: the list starts again from the first page.
        page.requireView().requireViewById<SmartRefreshLayout>(R.id.PagingFragmentSlimIdRefreshLayout).autoRefresh()
        settle { vm.requested.size >= 4 && vm.loadState.value is IdleLoadState }
        // The fourth request must be the pull-to-refresh, back at page 0.
        assertEquals("Refresh:0", vm.requested[3])
        // The refresh and the two load-mores after it make six requests in all, bringing the row
        // count back to 30.
        settle { vm.adapter.getDataCount() == 30 && vm.requested.size == 6 }
        // After the refresh the list starts at Row(0) again.
        assertTrue(vm.adapter.items.first() == Row(0))
    }

    @Test
    fun rowsAddedBeforeOrMovedStayBelowTheHeader() {
        // No fragment is involved: the view model's list edits are checked directly on its
        // adapter.
        val vm = RowsViewModel()
        vm.replaceList((0L until 3).map { Row(it) })
        vm.addHeader(Header(-1))
        // An earlier page goes in after the header; a move counts positions among the rows.
        vm.insertListBefore(listOf(Row(-2)))
        assertEquals(listOf(Header(-1), Row(-2), Row(0), Row(1), Row(2)), vm.adapter.items)
        vm.moveItem(Row(2), 1)
        // Moving Row(2) to 1 places it at row position 1, after Row(-2), which is adapter index 2
        // because the header holds index 0.
        assertEquals(listOf(Header(-1), Row(-2), Row(2), Row(0), Row(1)), vm.adapter.items)
    }

    @Test
    fun aRecreatedViewGetsTheRefreshHeaderAndFooterAgain() {
        val activity = Robolectric.buildActivity(RowsActivity::class.java).setup().get()
        val page = activity.fragment!!
        settle { page.viewModel.loadState.value is IdleLoadState }

        // The page's view is destroyed and made again (as when it comes back from the back stack).
        activity.supportFragmentManager.beginTransaction().detach(page).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(page).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val layout = page.requireView().requireViewById<SmartRefreshLayout>(R.id.PagingFragmentSlimIdRefreshLayout)
        // Parents are compared by identity, so both the header and the footer must sit in the new
        // layout.
        assertTrue(layout.refreshHeader!!.view.parent === layout && layout.refreshFooter!!.view.parent === layout)
    }
}
