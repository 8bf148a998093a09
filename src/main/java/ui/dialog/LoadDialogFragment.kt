package ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.paging.StateViewModel
import app.paging.UiState
import app.ui.DialogController
import app.ui.PageStateContext
import com.pelneren.moss.common.util.Anims

/**
 * 支持加载页面状态的对话框基类。
 *
 * 提供占位、空数据、错误页布局及配置能力，页面状态相关操作委托给 [PageStateContext]。
 */
abstract class LoadDialogFragment : BaseDialogFragment(), DialogController by PageStateContext() {

    /**
     * Scoped to the host activity, so every fragment in that activity that asks for StateViewModel
     * gets this same instance.
     */
    private val loadingViewModel: StateViewModel by activityViewModels()

    /**
     * 统一的状态配置，可在子类中覆写。
     */
    open val loadingConfig: UiState.Config = UiState.Config()

    /**
     * 页面状态挂载容器，取自当前视图中的对应节点，视图不存在时为 null。
     */
    val loadingContainer: ViewGroup? by lazy { findLoadingContainer() }

    /**
     * 占位布局实例。
     */
    open val placeholderView: View by lazy { inflatePlaceholderView() }

    /**
     * 空数据布局实例。
     */
    open val emptyView: View by lazy { inflateEmptyView() }

    /**
     * 错误页布局实例。
     */
    open val errorView: View by lazy { inflateErrorView() }

    /** Shows (after the usual delay) and hides this dialog's loading indicator. */
    fun showLoading() = showLoading(this)

    fun hideLoading() = hideLoading(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The config goes to the delegated controller before super.onViewCreated, so it is already
        // in place while the base class's own view setup runs.
        applyConfig(this, loadingConfig)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Inflated with a null parent, so the layout root's layout parameters are not applied until
     * the view is attached; the fragment must be attached when first read.
     */
    private fun inflatePlaceholderView(): View {
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(Anims.Layout.PLACEHOLDER, null)
    }

    private fun inflateErrorView(): View {
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(Anims.Layout.ERROR, null)
    }

    private fun inflateEmptyView(): View {
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(Anims.Layout.EMPTY, null)
    }

    /**
     * Read loadingContainer only after the view exists: the lazy holder keeps whatever the first
     * call finds, including null.
     */
    private fun findLoadingContainer(): ViewGroup? {
        return view?.findViewById<ViewGroup>(Anims.Ids.LOADING_CONTAINER)
    }

    /**
     * Returns the activity-scoped instance above.
     */
    fun getViewModelInstance(): StateViewModel = loadingViewModel
}
