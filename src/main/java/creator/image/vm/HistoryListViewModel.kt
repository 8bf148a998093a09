/*
 * Pages the user's history assets for one tab and turns them into selectable image rows.
 * loadPageData requests 30 items from UgcRepo, starting at nextCursor, and stores the last
 * returned item's cursor for the following call. fetchPage then maps the HistoryItems in that page
 * to I2V ImageSelection entries. A refresh clears the cursor before requesting.
 */
package creator.image.vm

import model.HistoryTab
import creator.image.list.ImageSelectionAdapter as SelectionItem
import network.result.requireData as getData
import network.result.isSuccess
import history.HistoryItem
import creator.bean.HistoryQuery
import creator.bean.HistoryRequest
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common.util.setValueSafe as setValueSafely
import app.generation.CreateType
import app.generation.ImageData
import app.paging.LoadingState
import app.refresh.state.ListViewModel
import app.refresh.state.LoadParams
import app.refresh.state.PageData
import app.refresh.state.RefreshComponent
import creator.repo.UgcRepo
import list.ListItem

class HistoryListViewModel(private val tab: HistoryTab) : ListViewModel() {

	/**
	 * Always reads true, and the setter discards any value assigned to it.
	 */
	override var canLoadMore: Boolean
		get() = true
		set(_) {}

	/**
	 * Sent in the HistoryQuery of every request and never reset by this class.
	 */
	var forceRefresh = false
	/**
	 * Null requests the first page, and the last item of each successful page replaces it.
	 */
	var nextCursor: String? = null

	override suspend fun fetchPage(pageData: PageData, params: LoadParams): List<ListItem> {
		// Items that are not HistoryItem are dropped, and a missing image key or url becomes an
		// empty string.
		return pageData.items.mapNotNull {
			when (it) {
				is HistoryItem -> {
					SelectionItem.ImageSelection(
						CreateType.I2V,
						image = ImageData(it.image()?.key().orEmpty(), it.image()?.url().orEmpty(), title = it.title())
					)
				}
				else -> {
					null
				}
			}
		}
	}

	override suspend fun loadPageData(params: LoadParams, forward: Boolean, nextPage: Bundle?): PageData {
		if (params is RefreshComponent) {
			state.setValueSafely(LoadingState())
			// Clearing the cursor makes a refresh start from the first page instead of continuing
			// after the last loaded item.
			nextCursor = null
		}
		val result = UgcRepo.fetchUserHistoryAssets(
			HistoryRequest(
				when(tab) {
					// Tab to request type: UPLOADED sends 1 and CREATION sends 2.
					HistoryTab.UPLOADED -> 1
					HistoryTab.CREATION -> 2
				},
				nextCursor,
				30,
				HistoryQuery(forceRefresh = forceRefresh)
			)
		)
		if (!result.isSuccess()) {
			// On failure the cursor is left unchanged, so the next load asks for the same page
			// again.
			return PageData(false)
		}
		return result.getData().let {
			// 仅在有最后一项时更新游标
			it.items()?.lastOrNull()?.let { item -> nextCursor = item.cursor() }
			// A null or empty item list leaves nextCursor as it was and yields an empty page.
			PageData(true, it.hasMore(), it.hasBefore(), it.items() ?: emptyList())
		}
	}

	class HistoryListViewModelFactory(private val tab: HistoryTab) : ViewModelProvider.Factory {
		@Suppress("UNCHECKED_CAST")
		override fun <T : ViewModel> create(modelClass: Class<T>): T = HistoryListViewModel(tab) as T
	}
}
