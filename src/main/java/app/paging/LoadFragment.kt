/*
 * A fragment base that shows loading, error and empty page states, passing its loading and
 * page-state calls to one PageStateContext it owns. Its state and loading flag come from a
 * StateViewModel scoped to the activity, so fragments in the same activity share the same values.
 * onViewCreated gives loadingConfig to the delegate before the base class's own view setup runs.
 * The loading, error and empty views are inflated lazily on first use.
 */
package app.paging

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.paging.UiState.Config
import app.ui.DialogController
import app.ui.PageStateContext
import com.pelneren.moss.common.util.Anims
import ui.dialog.LoadDialogFragment

/**
 * 带有加载、错误、空页面状态的 fragment
 */
abstract class LoadFragment : BaseFragment(), DialogController {
    // 用于管理页面状态，Page，Loading 等状态
    private val delegate = PageStateContext()

    // Fragment 使用的 StateViewModel
    override val viewModel: StateViewModel by activityViewModels()

    // 配置，用于子类修改
    open val loadingConfig = Config()

    /**
     * Looked up once and cached by lazy, so it keeps what the first access found, including null
     * when read before the fragment has a view.
     */
    val container: ViewGroup? by lazy {
        findContainer()
    }
    open val loadingView: View by lazy {
        inflateLoadingView()
    }
    open val errorView: View by lazy {
        inflateErrorView()
    }
    open val emptyView: View by lazy {
        inflateEmptyView()
    }

    override fun applyConfigToScope(
        fragment: LoadFragment,
        layoutConfig: Config
    ) {
        delegate.applyConfigToScope(fragment, layoutConfig)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before super.onViewCreated, so the delegate has the config before the base class's
        // view setup starts.
        applyConfigToScope(this, loadingConfig)
        super.onViewCreated(view, savedInstanceState)
    }

    override suspend fun <T> blockLoadingResult(
        fragment: Fragment,
        content: String,
        inline: Boolean,
        block: suspend () -> T
    ) = delegate.blockLoadingResult(fragment, content, inline, block)

    override suspend fun blockLoading(
        fragment: Fragment,
        content: String,
        inline: Boolean,
        block: suspend () -> Unit
    ) = delegate.blockLoading(fragment, content, inline, block)

    override suspend fun updateLoadingText(fragment: Fragment, text: String) {
        delegate.updateLoadingText(fragment, text)
    }

    /**
     * Runs action at once if loading is already true, otherwise on the first true value. Call it
     * only while the fragment has a view: viewLifecycleOwner throws without one, and if the view
     * is destroyed before loading turns true, action never runs.
     */
    fun whenVisible(action: () -> Unit) {
        when {
            viewModel.loading.value == true -> action()

            // Only the first true value runs it: loading is set true again after every successful
            // load, so staying subscribed would run action (a refresh, say) after each load.
            else -> viewModel.loading.observe(viewLifecycleOwner, object : Observer<Boolean> {
                override fun onChanged(value: Boolean) {
                    if (value == true) {
                        // Removed before action runs, so a loading change made inside action
                        // cannot run it a second time.
                        viewModel.loading.removeObserver(this)
                        action()
                    }
                }
            })
        }
    }

    /** Runs [block] under the page's loading indicator, showing [text]. */
    suspend fun <T> runWithLoading(text: String, block: suspend () -> T): T = withLoading(text, block)

    /** Shows [text] on the loading indicator that is up. */
    suspend fun awaitCompletion(text: String) = updateLoadingText(this, text)

    override fun onFragmentViewDestroyed(fragment: Fragment) {
        delegate.onFragmentViewDestroyed(fragment)
    }

    override fun showLoading(fragment: Fragment, loadingState: LoadingState) {
        delegate.showLoading(fragment, loadingState)
    }

    override fun hideLoading(fragment: Fragment) {
        delegate.hideLoading(fragment)
    }

    override fun showErrorPage(
        fragment: Fragment,
        errorState: ErrorState?,
        onRefresh: () -> Unit
    ) {
        delegate.showErrorPage(fragment, errorState, onRefresh)
    }

    override fun applyConfig(fragment: LoadDialogFragment, layoutConfig: Config) =
        delegate.applyConfig(fragment, layoutConfig)

    /**
     * Inflated without a parent, so the layout params of the layout's root are not applied.
     */
    private fun inflateLoadingView(): View =
        LayoutInflater.from(context).inflate(Anims.LayoutRes.loadingLayout, null)


    private fun inflateEmptyView(): View =
        LayoutInflater.from(context).inflate(Anims.LayoutRes.emptyLayout, null)


    private fun inflateErrorView(): View =
        LayoutInflater.from(context).inflate(Anims.LayoutRes.errorLayout, null)


    /**
     * Null when the fragment has no view yet or its view holds no stateContainer id.
     */
    private fun findContainer(): ViewGroup? {
        return view?.findViewById<ViewGroup>(Anims.IdRes.stateContainer)
    }
}
