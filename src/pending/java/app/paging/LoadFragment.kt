package app.paging

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.common.util.observeWithFilter
import app.paging.UiState.LoadingConfig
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
    open val loadingConfig = LoadingConfig()

    /**
     * Lazy caches the first result, so a read before the view exists stays null afterwards.
     */
    val container: ViewGroup? by lazy {
        findContainer()
    }
    /**
     * Inflated with a null parent, so the layout root's XML layout params are ignored until it is
     * added somewhere.
     */
    open val loadingView: View by lazy {
        inflateLoadingView()
    }
    open val errorView: View by lazy {
        inflateErrorView()
    }
    open val emptyView: View by lazy {
        inflateEmptyView()
    }

    /**
     * Forwards to PageStateContext by calling the same extension inside its receiver scope.
     */
    override fun LoadFragment.setupWith(
        config: LoadingConfig
    ) {
        with(delegate) { this@setupWith.setupWith(config) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Applies loadingConfig before the base onViewCreated runs, so subclass overrides must
        // already be set.
        this.setupWith(loadingConfig)
        super.onViewCreated(view, savedInstanceState)
    }

    override suspend fun <T> runWithLoadingT(
        fragment: Fragment,
        text: String,
        cancelable: Boolean,
        action: suspend () -> T
    ) = delegate.runWithLoadingT(fragment, text, cancelable, action)

    override suspend fun runWithLoading(
        fragment: Fragment,
        text: String,
        cancelable: Boolean,
        action: suspend () -> Unit
    ) = delegate.runWithLoading(fragment, text, cancelable, action)

    override suspend fun awaitCompletion(fragment: Fragment, text: String) {
        delegate.awaitCompletion(fragment, text)
    }

    /**
     * Runs action at once if loading is already true; otherwise on the next true value while the
     * view lifecycle lives.
     */
    fun whenVisible(action: () -> Unit) {
        when {
            viewModel.loading.value == true -> action()

            else -> viewModel.loading.observeWithFilter(
                viewLifecycleOwner,
                predicate = { it == true },
                onChanged = { action() }
            )
        }
    }

    override fun Fragment.observeHiddenChanges() {
        with(delegate) { this@observeHiddenChanges.observeHiddenChanges() }
    }

    override fun Fragment.observeLifecycle() {
        with(delegate) { this@observeLifecycle.observeLifecycle() }
    }

    override fun Fragment.showLoading(loading: LoadingState) {
        with(delegate) { this@showLoading.showLoading(loading) }
    }

    override fun Fragment.showError(
        errorState: ErrorState?,
        onRefresh: () -> Unit
    ) {
        with(delegate) { this@showError.showError(errorState, onRefresh) }
    }

    override fun LoadDialogFragment.setupLayout(config: LoadingConfig) =
        with(delegate) { this@setupLayout.setupLayout(config) }

    /**
     * Needs an attached fragment, because a null context makes the inflation fail.
     */
    private fun inflateLoadingView(): View =
        LayoutInflater.from(context).inflate(Anims.LayoutRes.loadingLayout, null)


    private fun inflateEmptyView(): View =
        LayoutInflater.from(context).inflate(Anims.LayoutRes.emptyLayout, null)


    private fun inflateErrorView(): View =
        LayoutInflater.from(context).inflate(Anims.LayoutRes.errorLayout, null)


    private fun findContainer(): ViewGroup? {
        return view?.findViewById<ViewGroup>(Anims.IdRes.stateContainer) ?: null
    }
}
