package app.ui

import androidx.fragment.app.Fragment
import app.paging.ErrorState
import app.paging.LoadFragment
import app.paging.LoadingState
import app.paging.UiState
import com.pelneren.moss.common.util.R
import com.pelneren.moss.common.util.ResourceUtils
import ui.dialog.LoadDialogFragment

interface DialogController {
    /**
     * A new LoadingState is built on every call when none is given.
     */
    fun showLoading(fragment: Fragment, loadingState: LoadingState = LoadingState())

    fun hideLoading(fragment: Fragment)

    /**
     * The message defaults to the loading string fetched through ResourceUtils on each call, and
     * inline to false. The block's result is returned unchanged.
     */
    suspend fun blockLoading(
        fragment: Fragment,
        content: String = ResourceUtils.getString(R.string.loading),
        inline: Boolean = false,
        block: suspend () -> Unit
    )

    suspend fun updateLoadingText(fragment: Fragment, text: String)

    /** Shows [text] as the page's loading state while [block] runs, and returns its result. */
    suspend fun <T> Fragment.withLoading(text: String, block: suspend () -> T): T {
        showLoading(this, LoadingState(text))
        try {
            return block()
        } finally {
            hideLoading(this)
        }
    }

    fun onFragmentViewDestroyed(fragment: Fragment)

    /**
     * A null state is accepted; the callback defaults to doing nothing.
     */
    fun showErrorPage(fragment: Fragment, errorState: ErrorState? = null, onRefresh: () -> Unit = {})

    /**
     * Generic form of blockLoading: the block yields a T instead of Unit. Uses the same defaults as
     * blockLoading; keep the two in step when changing either one.
     */
    suspend fun <T> blockLoadingResult(
        fragment: Fragment,
        content: String = ResourceUtils.getString(R.string.loading),
        inline: Boolean = false,
        block: suspend () -> T
    ): T

    fun applyConfigToScope(fragment: LoadFragment, layoutConfig: UiState.Config)

    fun applyConfig(fragment: LoadDialogFragment, layoutConfig: UiState.Config)
}
