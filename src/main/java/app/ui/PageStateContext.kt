/*
 * PageStateContext drives a fragment's in-place loading, empty and error views from the state
 * LiveData of a StateViewModel, and separately shows a delayed loading dialog. applyConfig or
 * applyConfigToScope calls observeState, which waits for each new view lifecycle owner and then
 * maps every state to hiding the other views and scheduling its own. Scheduling keeps one pending
 * Runnable per kind: it runs at once when the configured delay is 0, otherwise it is posted to
 * MainHandler, and the matching remove call cancels it, so a newer state drops an older pending
 * one. The dialog path posts a LoadingDialogTask after 500 ms, hideLoading cancels and dismisses
 * it, and blockLoading and blockLoadingResult wrap a suspend block between the two. The lateinit
 * context is assigned in observeState, and bindLoadingView reads it.
 */
package app.ui

import app.dialog.LoadingDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import app.common.util.DensityUtils
import app.common.util.MainHandler
import app.paging.ContentState
import app.paging.EmptyState
import app.paging.ErrorState
import app.paging.LoadFragment
import app.paging.LoadingState
import app.paging.StateViewModel
import com.pelneren.moss.common.uikit.widget.CommonButton
import com.pelneren.moss.common.util.Anims
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.FunctionAdapter
import kotlin.math.max
import ui.dialog.LoadDialogFragment

/**
 * 页面状态上下文
 * 负责管理页面不同状态下的视图展示、布局调整及延迟处理
 */
class PageStateContext : DialogController {
    
    /**
     * 延迟显示加载状态的 Runnable
     */
    private var pendingLoadingRunnable: Runnable? = null
    
    /**
     * 延迟显示空状态的 Runnable
     */
    private var pendingEmptyRunnable: Runnable? = null
    
    /**
     * 延迟显示错误状态的 Runnable
     */
    private var pendingErrorRunnable: Runnable? = null
    
    /**
     * 加载任务实例
     */
    private var loadingJob: LoadingDialogTask? = null
    
    /**
     * 加载对话框实例
     */
    private var loadingDialog: LoadingDialog? = null
    
    /**
     * 关联的 Fragment 实例
     */
    lateinit var fragment: Fragment
    
    /**
     * 延迟时间，单位毫秒
     */
    private val delayMillis: Long = 500
    
    /**
     * 上下文实例
     */
    lateinit var context: Context

    /**
     * 静态方法集合
     */
    companion object {
        /**
         * 隐藏空状态页面
         * @param statePage 页面状态上下文
         * @param view 要隐藏的视图
         */
        public fun hideEmptyState(statePage: PageStateContext, view: View) {
            // Cancelling the pending Runnable before hiding matters: otherwise a delayed show
            // posted earlier could still run and make the view visible again after this hide.
            statePage.removeEmptyView(view)
        }

        /**
         * 隐藏错误状态页面
         * @param statePage 页面状态上下文
         * @param view 要隐藏的视图
         */
        public fun hideErrorState(statePage: PageStateContext, view: View) {
            statePage.removeErrorView(view)
        }

        /**
         * 隐藏加载状态页面
         * @param statePage 页面状态上下文
         * @param view 要隐藏的视图
         */
        public fun hideLoadingState(statePage: PageStateContext, view: View) {
            statePage.removeLoadingView(view)
        }

        /**
         * 显示空状态页面
         * @param statePage 页面状态上下文
         * @param container 父容器视图组
         * @param view 视图
         * @param emptyState 空状态对象
         * @param layoutConfig 布局配置对象
         */
        public fun showEmptyState(
            statePage: PageStateContext,
            container: ViewGroup,
            view: View,
            emptyState: EmptyState,
            layoutConfig: app.paging.UiState.Config
        ) {
            // Empty views wait for contentDelay, the same delay used for error views. Loading
            // views use loadingDelay instead.
            statePage.scheduleEmptyView(
                container,
                view,
                emptyState,
                layoutConfig
            )
        }

        /**
         * 显示错误状态页面
         * @param statePage 页面状态上下文
         * @param container 父容器视图组
         * @param view 视图
         * @param errorState 错误状态对象
         * @param layoutConfig 布局配置对象
         */
        public fun showErrorState(
            statePage: PageStateContext,
            container: ViewGroup,
            view: View,
            errorState: ErrorState,
            layoutConfig: app.paging.UiState.Config
        ) {
            // Like the empty path, this goes through a pending Runnable, so any earlier error show
            // that has not run yet is cancelled first.
            statePage.scheduleErrorView(
                container,
                view,
                errorState,
                layoutConfig
            )
        }

        /**
         * 显示加载状态页面
         * @param statePage 页面状态上下文
         * @param container 父容器视图组
         * @param view 视图
         * @param loadingState 加载状态对象
         * @param layoutConfig 布局配置对象
         */
        public fun showLoadingState(
            statePage: PageStateContext,
            container: ViewGroup,
            view: View,
            loadingState: LoadingState,
            layoutConfig: app.paging.UiState.Config
        ) {
            // Takes its delay from layoutConfig.loadingDelay. A value of 0 binds synchronously
            // inside this call.
            statePage.scheduleLoadingView(
                container,
                view,
                loadingState,
                layoutConfig
            )
        }

        /**
         * 绑定空状态视图
         * @param loadingContainer 加载容器
         * @param emptyView 空状态视图
         * @param emptyState 空状态对象
         * @param layoutConfig 布局配置对象
         * @param statePage 页面状态上下文
         */
        public fun bindEmptyView(
            loadingContainer: ViewGroup?,
            emptyView: View,
            emptyState: EmptyState,
            layoutConfig: app.paging.UiState.Config,
            statePage: PageStateContext
        ) {
            // A null container makes the whole bind a no-op, and the view is neither shown nor
            // attached.
            if (loadingContainer != null) {
                ViewUtils.show(emptyView)
                // The view is attached only when it has no parent. Repeated binds then reuse the
                // same child, because addView on a view that already has a parent throws
                // IllegalStateException. -1, -1 means MATCH_PARENT in both dimensions.
                if (emptyView.getParent() == null) {
                    loadingContainer.addView(
                        emptyView,
                        ViewGroup.LayoutParams(-1, -1)
                    )
                }
                val titleView = emptyView.findViewById<TextView>(Anims.id.emptyTitle)
                if (titleView != null) {
                    // An empty title hides the TextView instead of leaving a blank gap. A layout
                    // without this id skips the step entirely, and the same holds for the subtitle
                    // and the button below.
                    if (emptyState.title.isEmpty()) {
                        ViewUtils.hide(titleView)
                    } else {
                        ViewUtils.show(titleView)
                        titleView.text = emptyState.title
                    }
                }

                val subTitleView = emptyView.findViewById<TextView>(Anims.id.emptySubtitle)
                if (subTitleView != null) {
                    if (emptyState.subTitle.isEmpty()) {
                        ViewUtils.hide(subTitleView)
                    } else {
                        ViewUtils.show(subTitleView)
                        subTitleView.text = emptyState.subTitle
                    }
                }

                val button = emptyView.findViewById<CommonButton>(Anims.id.emptyButton)
                if (button != null) {
                    if (emptyState.btnText.isEmpty()) {
                        ViewUtils.hide(button)
                    } else {
                        ViewUtils.show(button)
                        button.setButtonTextStr(emptyState.btnText)
                        // Taps are throttled through the shared ViewUtils click flag. The first
                        // tap clears the flag and posts the reset 500 ms later, so a tap at t=0
                        // runs onClick and a tap at t=300 ms does nothing.
                        button.setOnClickListener {
                            if (ViewUtils.canClick()) {
                                ViewUtils.setCanClick(false)
                                MainHandler.handler.postDelayed(
                                    ViewUtils.ClickReset.enableClick,
                                    500
                                )
                                // onClick may be null. In that case the tap still consumes the
                                // throttle window but triggers nothing.
                                emptyState.onClick?.invoke()
                            }
                        }
                    }
                }

                val icon = emptyView.findViewById<ImageView>(Anims.id.emptyIcon)
                if (icon != null) {
                    // The icon is set even when emptyState.icon is null, which clears any image
                    // left from a previous bind. Unlike the error icon, it is never hidden.
                    icon.setImageDrawable(emptyState.icon)
                }
                val emptyContainer = emptyView.findViewById<View>(Anims.id.stateContent)
                // A topMargin of -1 means "center vertically". Any other value is applied as-is to
                // stateContent, with no extra offset, unlike the loading view.
                if (layoutConfig.topMargin != -1) {
                    if (emptyContainer != null) {
                        ViewUtils.setTopMargin(
                            emptyContainer,
                            layoutConfig.topMargin
                        )
                    }
                } else {
                    statePage.centerLoadingView(loadingContainer, emptyView, layoutConfig)
                }
            }
        }

        /**
         * 绑定错误状态视图
         * @param loadingContainer 加载容器
         * @param errorView 错误状态视图
         * @param errorState 错误状态对象
         * @param layoutConfig 布局配置对象
         * @param statePage 页面状态上下文
         */
        public fun bindErrorView(
            loadingContainer: ViewGroup?,
            errorView: View,
            layoutConfig: app.paging.UiState.Config,
            statePage: PageStateContext,
            errorState: ErrorState
        ) {
            if (loadingContainer != null) {
                ViewUtils.show(errorView)
                if (errorView.getParent() == null) {
                    loadingContainer.addView(
                        errorView,
                        ViewGroup.LayoutParams(-1, -1)
                    )
                }

                val contentView = errorView.findViewById<View>(Anims.id.stateRoot)
                if (contentView != null) {
                    // The error view's stateRoot is always painted with the configured background
                    // color. The loading path paints it only when the state is not dismissible.
                    contentView.setBackground(ColorDrawable(layoutConfig.backgroundColor))
                }

                val errorIcon = errorView.findViewById<ImageView>(Anims.id.errorIcon)
                if (errorIcon != null) {
                    val icon = errorState.icon
                    if (icon != null) {
                        errorIcon.setImageDrawable(icon)
                        ViewUtils.show(errorIcon)
                    } else {
                        ViewUtils.hide(errorIcon)
                    }
                }

                val errorTitle = errorView.findViewById<TextView>(Anims.id.errorTitle)
                if (errorTitle != null) {
                    errorTitle.text = errorState.title
                    // Visibility is decided from the text after assigning it, so a null or empty
                    // title hides the view.
                    if (!errorTitle.text.isNullOrEmpty()) {
                        ViewUtils.show(errorTitle)
                    } else {
                        ViewUtils.hide(errorTitle)
                    }
                }

                val errorDesc = errorView.findViewById<TextView>(Anims.id.errorDesc)
                if (errorDesc != null) {
                    errorDesc.text = errorState.desc
                    if (errorDesc.text.isEmpty()) {
                        ViewUtils.hide(errorDesc)
                    } else {
                        ViewUtils.show(errorDesc)
                    }
                }

                val retryButton = errorView.findViewById<View>(Anims.id.errorRetry)
                if (retryButton != null) {
                    // The retry listener is attached even when the button ends up hidden. It has
                    // no click throttling, so every tap calls onRefresh.
                    retryButton.setOnClickListener {
                        errorState.onRefresh.invoke()
                    }
                    if (errorState.showButton) {
                        ViewUtils.show(retryButton)
                    } else {
                        ViewUtils.hide(retryButton)
                    }
                }

                val loadingView = errorView.findViewById<View>(Anims.id.stateContent)

                // With a fixed top margin, the error layout must contain stateContent, because the
                // !! throws NullPointerException otherwise. With -1, a missing stateContent is
                // tolerated by centerLoadingView.
                if (layoutConfig.topMargin != -1) {
                    ViewUtils.setTopMargin(
                        loadingView!!,
                        layoutConfig.topMargin
                    )
                } else {
                    statePage.centerLoadingView(loadingContainer, errorView, layoutConfig)
                }
            }
        }

        /**
         * 绑定加载状态视图
         * @param loadingContainer 加载容器
         * @param loadingView 加载状态视图
         * @param loadingState 加载状态对象
         * @param statePage 页面状态上下文
         * @param layoutConfig 布局配置对象
         */
        public fun bindLoadingView(
            loadingContainer: ViewGroup?,
            loadingView: View,
            loadingState: LoadingState,
            statePage: PageStateContext,
            layoutConfig: app.paging.UiState.Config
        ) {
            // Binding proceeds when the container is null, its context is null, or FragmentUtils
            // reports the context alive. A dead context skips everything, and the inner null check
            // then makes a null container a no-op.
            if (loadingContainer == null || loadingContainer.context == null || FragmentUtils.isContextAlive(
                    loadingContainer.context
                )
            ) {
                if (loadingContainer != null) {
                    ViewUtils.show(loadingView)
                    if (loadingView.getParent() == null) {
                        loadingContainer.addView(
                            loadingView,
                            ViewGroup.LayoutParams(-1, -1)
                        )
                    }

                    val text = loadingView.findViewById<TextView>(Anims.id.loadingText)
                    text?.setText(loadingState.content)

                    val loadingIcon = loadingView.findViewById<ImageView>(Anims.id.loadingIcon)
                    // The animation is loaded from statePage.context, the lateinit field set in
                    // observeState. Binding before that assignment throws
                    // UninitializedPropertyAccessException. The animation restarts on every bind.
                    loadingIcon?.startAnimation(
                        AnimationUtils.loadAnimation(statePage.context, Anims.AnimRes.loadingAnim)
                    )


                    // This lookup runs on loadingContainer, not loadingView, so it finds the first
                    // stateRoot anywhere in the container's hierarchy, possibly inside the empty
                    // or error view.
                    if (!loadingState.dismissible) {
                        val content = loadingContainer.findViewById<View>(Anims.id.stateRoot)
                        if (content != null) {
                            content.setBackground(ColorDrawable(layoutConfig.backgroundColor))
                        }
                    }
                    // A non-null icon drawable becomes the background of the first stateContent
                    // found in the container, not an image on loadingIcon.
                    loadingState.icon?.let {
                        val content = loadingContainer.findViewById<View>(Anims.id.stateContent)
                        if (content != null) {
                            content.setBackground(it)
                        }
                    }

                    val contentView = loadingView.findViewById<View>(Anims.id.stateContent)


                    // A fixed margin gets an extra DensityUtils.dp(90). For example, topMargin 20
                    // yields 20 + dp(90), while the empty and error views would get just 20.
                    if (layoutConfig.topMargin != -1) {
                        contentView?.let {
                            ViewUtils.setTopMargin(
                                it,
                                layoutConfig.topMargin + DensityUtils.dp(90)
                            )
                        }
                    } else {
                        statePage.centerLoadingView(loadingContainer, loadingView, layoutConfig)
                    }
                }
            }
        }

        /**
         * Tag 常量
         */
        public const val TAG: String = "PageStateContext"
    }


    /**
     * 显示加载对话框
     * @param fragment 关联的 Fragment 实例
     * @param loadingState 加载状态对象
     */
    override fun showLoading(fragment: Fragment, loadingState: LoadingState) {
        // 取消可能存在的旧任务
        loadingJob?.let {
            // The previous task is dismissed, flagged cancelled and unposted, so at most one task
            // is ever pending and a repeated showLoading restarts the 500 ms wait.
            it.dismissDialog()
            it.cancelled = true
            MainHandler.handler.removeCallbacks(it)
        }

        // 创建新任务
        loadingJob = LoadingDialogTask(loadingState, fragment)

        // 使用Handler延迟执行
        MainHandler.handler.postDelayed(
            loadingJob!!,
            delayMillis
        )
    }


    /**
     * 显示错误页面
     * @param fragment 关联的 Fragment 实例
     * @param errorState 错误状态对象
     * @param onRefresh 刷新回调函数
     */
    override fun showErrorPage(
        fragment: Fragment,
        errorState: ErrorState?,
        onRefresh: () -> Unit
    ) {
        // A caller-supplied errorState keeps its own onRefresh, and the onRefresh parameter is
        // used only to build the default. The dialog is created immediately, with no delay, and
        // kept in loadingDialog for hideLoading.
        val errorStateToUse = errorState ?: ErrorState(onRefresh = onRefresh)

        // 创建并显示加载对话框
        loadingDialog = LoadingDialog.create(
            errorStateToUse,
            fragment.childFragmentManager
        )
    }


    /**
     * 隐藏加载对话框
     * @param fragment 关联的 Fragment 实例
     */
    override fun hideLoading(fragment: Fragment) {
        // 清理延迟任务
        loadingJob?.let {
            // removeCallbacks runs first, so a task still waiting in the queue never fires.
            // Setting cancelled and dropping the reference ends a task whose dialog is already up.
            MainHandler.handler.removeCallbacks(it)
            it.dismissDialog()
            it.cancelled = true
            loadingJob = null
        }

        // 直接关闭对话框
        loadingDialog?.let {
            // The reference is cleared only once the dialog is added, so a later hideLoading
            // retries one not yet attached. dismissAllowingStateLoss avoids the
            // IllegalStateException that dismiss throws after state has been saved.
            if (it.isAdded) {
                it.dismissAllowingStateLoss()
                loadingDialog = null
            }
        }
    }

    /**
     * 隐藏加载对话框
     * @param fragment 关联的 Fragment 实例
     */
    override fun onFragmentViewDestroyed(fragment: Fragment) {
        // Tearing down both the delayed task and the error dialog here ensures neither outlives
        // the fragment's view.
        hideLoading(fragment)
    }

    /**
     * 绑定配置到 Fragment
     * @param fragment 关联的 Fragment 实例
     * @param layoutConfig 布局配置对象
     */
    override fun applyConfig(
        fragment: LoadDialogFragment,
        layoutConfig: app.paging.UiState.Config
    ) {
        // With no loadingContainer the function returns before observeState, so no observer is
        // ever registered. placeholderView serves as the loading view.
        observeState(
            fragment,
            fragment.getViewModelInstance(),
            fragment.loadingContainer ?: return,
            fragment.placeholderView,
            fragment.emptyView,
            fragment.errorView,
            layoutConfig
        )
    }

    /**
     * 绑定配置到 LoadFragment
     * @param fragment 关联的 LoadFragment 实例
     * @param layoutConfig 布局配置对象
     */
    override fun applyConfigToScope(
        fragment: LoadFragment,
        layoutConfig: app.paging.UiState.Config
    ) {
        // Same wiring for LoadFragment. A null container again leaves the fragment unobserved.
        observeState(
            fragment,
            fragment.viewModel,
            fragment.container ?: return,
            fragment.loadingView,
            fragment.emptyView,
            fragment.errorView,
            layoutConfig
        )
    }

    /**
     * 带结果返回的阻塞加载实现
     * @param fragment 关联的 Fragment 实例
     * @param content 加载内容
     * @param inline 是否内联显示
     * @param block 要执行的协程块
     * @return 协程块的执行结果
     */
    override suspend fun <T> blockLoadingResult(
        fragment: Fragment,
        content: String,
        inline: Boolean,
        block: suspend () -> T
    ): T {
        // 显示加载对话框
        withContext(Dispatchers.Main) {
            // Because showLoading waits 500 ms, a block that finishes sooner is hidden before the
            // dialog appears. A 200 ms block shows nothing, while a 2 s block shows the dialog
            // from 0.5 s to 2 s.
            showLoading(fragment, LoadingState(content = content))
        }

        // 执行实际任务并获取结果
        try {
            // finally runs on return, exception and cancellation. NonCancellable lets the switch
            // to Main still happen when the calling coroutine was cancelled, so the dialog is
            // hidden in every case.
            return block()
        } finally {
            // 隐藏加载对话框
            withContext(NonCancellable + Dispatchers.Main) {
                hideLoading(fragment)
            }
        }
    }

    /**
     * 挂起函数：阻塞UI并显示加载状态
     * @param fragment 关联的 Fragment 实例
     * @param content 加载内容
     * @param inline 是否内联显示
     * @param block 要执行的协程块
     */
    override suspend fun blockLoading(
        fragment: Fragment,
        content: String,
        inline: Boolean,
        block: suspend () -> Unit
    ) {
        // 显示加载对话框
        withContext(Dispatchers.Main) {
            showLoading(fragment, LoadingState(content = content))
        }

        // 执行实际任务
        try {
            // Same show and hide bracket as blockLoadingResult, for blocks without a result.
            block.invoke()
        } finally {
            // 隐藏加载对话框
            withContext(NonCancellable + Dispatchers.Main) {
                hideLoading(fragment)
            }
        }
    }

    /**
     * 更新加载对话框的文本
     * @param fragment 关联的 Fragment 实例
     * @param text 要更新的文本
     */
    override suspend fun updateLoadingText(fragment: Fragment, text: String) {
        withContext(Dispatchers.Main) {
            // Only a task that still exists is updated. After hideLoading, or before any
            // showLoading, this does nothing.
            loadingJob?.updateDialogText(text)
        }
    }

    /**
     * 安排加载状态视图的显示
     * @param container 父容器视图组
     * @param loadingView 加载状态视图
     * @param loadingState 加载状态对象
     * @param layoutConfig 布局配置对象
     */
    private fun scheduleLoadingView(
        container: ViewGroup,
        loadingView: View,
        loadingState: LoadingState,
        layoutConfig: app.paging.UiState.Config
    ) {
        // Cancelling and hiding first means only the latest request survives. With loadingDelay
        // 300, requests at t=0 and t=100 leave one bind, at t=400, and the view stays hidden
        // meanwhile.
        removeLoadingView(loadingView)
        val runnable = Runnable {
            bindLoadingView(
                container,
                loadingView,
                loadingState,
                this,
                layoutConfig
            )
        }
        // The Runnable is stored so removeLoadingView can cancel it. After it has run
        // synchronously it stays stored, and a later removeCallbacks on it is harmless.
        pendingLoadingRunnable = runnable

        // A zero delay binds synchronously inside the observer callback, so the view is updated
        // before this function returns.
        if (layoutConfig.loadingDelay == 0L) {
            runnable.run()
            return
        }

        MainHandler.handler.postDelayed(
            pendingLoadingRunnable!!,
            layoutConfig.loadingDelay
        )
    }

    /**
     * 安排空状态视图的显示
     * @param container 父容器视图组
     * @param emptyView 空状态视图
     * @param emptyState 空状态对象
     * @param layoutConfig 布局配置对象
     */
    private fun scheduleEmptyView(
        container: ViewGroup,
        emptyView: View,
        emptyState: EmptyState,
        layoutConfig: app.paging.UiState.Config
    ) {
        // Same cancel-then-schedule pattern as loading, so an empty state replaces any empty bind
        // still waiting.
        removeEmptyView(emptyView)
        val runnable = Runnable {
            bindEmptyView(
                container,
                emptyView,
                emptyState,
                layoutConfig,
                this
            )
        }
        pendingEmptyRunnable = runnable
        // Empty and error share contentDelay, so both kinds of result wait equally long.
        val delay = layoutConfig.contentDelay
        if (delay == 0L) {
            runnable.run()
            return
        }

        MainHandler.handler.postDelayed(
            pendingEmptyRunnable!!,
            delay
        )
    }

    /**
     * 安排错误状态视图的显示
     * @param container 父容器视图组
     * @param errorView 错误状态视图
     * @param errorState 错误状态对象
     * @param layoutConfig 布局配置对象
     */
    private fun scheduleErrorView(
        container: ViewGroup,
        errorView: View,
        errorState: ErrorState,
        layoutConfig: app.paging.UiState.Config
    ) {
        // Cancels a pending error bind and hides the view, so the newest ErrorState is the one
        // shown.
        removeErrorView(errorView)
        val runnable = Runnable {
            bindErrorView(
                container,
                errorView,
                layoutConfig,
                this,
                errorState
            )
        }
        pendingErrorRunnable = runnable
        // A zero contentDelay binds immediately. Otherwise the stored Runnable is posted and can
        // still be cancelled by removeErrorView.
        val delay = layoutConfig.contentDelay
        if (delay == 0L) {
            runnable.run()
            return
        }
        MainHandler.handler.postDelayed(
            pendingErrorRunnable!!,
            delay
        )
    }


    /**
     * 调整加载视图的位置使其居中
     * @param container 父容器视图组
     * @param loadingView 加载状态视图
     * @param layoutConfig 布局配置对象
     */
    private fun centerLoadingView(
        container: ViewGroup,
        loadingView: View,
        layoutConfig: app.paging.UiState.Config
    ) {
        // A view without stateContent is left unpositioned. Otherwise stateContent gets top margin
        // max(0, (visibleHeight - contentHeight) / 2 - bottomOffset / 2). Visible 1000, content
        // 200 and bottomOffset 100 give 400 - 50 = 350.
        val loadingContent = loadingView.findViewById<View>(Anims.id.stateContent)
        if (loadingContent != null) {
            val rect = Rect()
            // The rect covers only the container's currently visible part. If that is shorter than
            // the content, for example height 0 before layout, the offset goes negative and clamps
            // to 0.
            container.getLocalVisibleRect(rect)
            // Measuring with UNSPECIFIED gives the content's natural height, independent of its
            // current layout.
            loadingContent.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            val topOffset = (rect.height() - loadingContent.measuredHeight) / 2

            ViewUtils.setTopMargin(
                loadingContent,
                max(
                    0,
                    (topOffset - (layoutConfig.bottomOffset / 2))
                )
            )
        }
    }

    /**
     * 移除空状态视图及相关的延迟任务
     * @param view 要隐藏的视图
     */
    private fun removeEmptyView(view: View) {
        // Removing callbacks affects only a Runnable that has not run yet. A view already bound
        // stays visible until the hide below.
        pendingEmptyRunnable?.let {
            MainHandler.handler.removeCallbacks(it)
            pendingEmptyRunnable = null
        }

        ViewUtils.hide(view)
    }

    /**
     * 移除加载状态视图及相关的延迟任务
     * @param view 要隐藏的视图
     */
    private fun removeLoadingView(view: View) {
        pendingLoadingRunnable?.let {
            MainHandler.handler.removeCallbacks(it)
            pendingLoadingRunnable = null
        }

        ViewUtils.hide(view)
    }

    /**
     * 移除错误状态视图及相关的延迟任务
     * @param view 要隐藏的视图
     */
    private fun removeErrorView(view: View) {
        pendingErrorRunnable?.let {
            MainHandler.handler.removeCallbacks(it)
            pendingErrorRunnable = null
        }

        ViewUtils.hide(view)
    }

    /**
     * 观察状态变化并更新UI
     * @param fragment 关联的 Fragment 实例
     * @param viewModel 状态视图模型
     * @param loadingContainer 加载容器
     * @param placeholderView 占位视图
     * @param emptyView 空状态视图
     * @param errorView 错误状态视图
     * @param layoutConfig 布局配置对象
     */
    private fun observeState(
        fragment: Fragment,
        viewModel: StateViewModel,
        loadingContainer: ViewGroup,
        placeholderView: View,
        emptyView: View,
        errorView: View,
        layoutConfig: app.paging.UiState.Config = app.paging.UiState.Config()
    ) {
        // Each call overwrites the fragment field, so the most recent applyConfig decides which
        // fragment it holds.
        this.fragment = fragment

        // The fragment itself is the owner here, so this observer outlives view recreation. Each
        // new view lifecycle owner then registers a fresh state observer scoped to that view.
        fragment.viewLifecycleOwnerLiveData.observe(
            fragment, FragmentUtils.ObserverFunction { lifecycleOwner ->
                if (lifecycleOwner == null) {
                    return@ObserverFunction
                }

                // Assigned here, before any state callback can bind a loading view that needs it
                // for its animation.
                context = fragment.requireContext()

                // Tied to the view lifecycle, so the observer is removed when the view is
                // destroyed and the next owner re-registers.
                viewModel.state.observe(
                    fragment.getViewLifecycleOwner(), ObserverWrapper { state ->
                        when (state) {
                            is ContentState -> {
                                // ContentState hides all three views and also the dialog. It is
                                // the only state that calls hideLoading.
                                hideLoadingState(this, placeholderView)
                                hideErrorState(this, errorView)
                                hideEmptyState(this, emptyView)
                                hideLoading(fragment)
                            }

                            is EmptyState -> {
                                // Empty and Error do not call hideLoading. A dialog started by an
                                // inline LoadingState stays until ContentState arrives or the view
                                // is destroyed.
                                hideLoadingState(this, placeholderView)
                                hideErrorState(this, errorView)
                                showEmptyState(
                                    this, loadingContainer, emptyView, state, layoutConfig
                                )
                            }

                            is LoadingState -> {
                                // Inline loading uses the delayed dialog and leaves the in-place
                                // views untouched. Otherwise scheduleLoadingView hides and rebinds
                                // the placeholder itself.
                                if (state.inline) {
                                    showLoading(fragment, state)
                                } else {
                                    hideErrorState(this, errorView)
                                    hideEmptyState(this, emptyView)
                                    showLoadingState(this, loadingContainer, placeholderView, state, layoutConfig)
                                }
                            }

                            is ErrorState -> {
                                // The loading placeholder and empty view are hidden before the
                                // error view is scheduled, so only one in-place view is visible
                                // once the bind runs.
                                hideLoadingState(this, placeholderView)
                                hideEmptyState(this, emptyView)
                                showErrorState(this, loadingContainer, errorView, state, layoutConfig)
                            }
                        }
                    }
                )
            })
    }

    /**
     * 自定义观察者包装类
     * @param <T> 泛型类型
     * @param function 观察回调函数
     */
    private class ObserverWrapper<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
        override fun onChanged(value: T) {
            // Each emission is forwarded unchanged to the wrapped lambda.
            function.invoke(value)
        }

        /**
         * Exposing the delegate lets other FunctionAdapter observers compare by the wrapped
         * function.
         */
        override fun getFunctionDelegate(): Function<*> = function

        override fun equals(other: Any?): Boolean {
            // Equality follows the wrapped function, not the wrapper instance. Two wrappers around
            // the same lambda, or any Observer that is a FunctionAdapter with that delegate, count
            // as equal.
            return other is Observer<*> && other is FunctionAdapter && function == (other as FunctionAdapter).getFunctionDelegate()
        }

        override fun hashCode(): Int {
            // The hash comes from the function too, keeping it consistent with equals.
            return function.hashCode()
        }
    }
}
