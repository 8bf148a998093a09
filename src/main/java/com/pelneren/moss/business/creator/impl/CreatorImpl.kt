/*
 * Routes every creation entry point to the video creation page while keeping one CreateTracker per
 * entry. openCreatePage, startNewCreateProcess and openRecreatePage each build a tracker through
 * createEntryTracker and, where they reach it, pass it to openCreatePageInternal. That method
 * finds a UserApi, checks login and starts VideoCreateActivity with the tracker's timelineId. Each
 * path shown that stops before starting the page calls timeline.finish(). startNewCreateProcess
 * first runs prepareCreateParam, which looks up a draft off the main thread and suspends on a
 * confirm dialog to pick between the draft and a fresh parameter. The remaining overrides hand off
 * directly to preview, image sheet, type selection, config and step handler objects.
 */
package com.pelneren.moss.business.creator.impl

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.analytics.Event
import app.common.util.ApiResponse
import app.creation.CreateFlow
import app.generation.CreateParam
import app.generation.CreateParam2
import app.generation.CreateStepHandler
import app.generation.CreateType
import app.generation.CreationExtras
import app.generation.ImageData
import app.generation.SelectImageParam
import app.generation.toCreateType
import app.generation.toParam
import app.sheet.SheetLauncher
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateActivity
import com.pelneren.moss.business.creator.impl.image.ui.FragmentImageLauncher
import com.pelneren.moss.business.creator.impl.image.ui.ImageActionLauncher
import com.pelneren.moss.business.creator.impl.preview.ui.CreatorImagePreviewActivity
import app.AppContext
import app.bean.AgentInfo
import app.creation.DefaultCreateFlow
import com.pelneren.moss.business.creator.impl.select.SelectCreateTypeActivity
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.util.asFragmentActivity
import com.pelneren.moss.common.util.resourceString
import com.pelneren.moss.common.util.isAlive
import config.CreateConfig
import coroutine.ioDispatcher
import coroutine.mainDispatcher
import creator.processing.ProcessingManager
import creator.util.buildCreatorParamPair
import creator.util.extractReferenceParam
import draft.DraftManager as QueryDraftUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import log.LogChannel
import log.Logger
import login.UserApi
import page.generateTimelineId
import preload.PreloaderManager
import event.EventModel
import service.ServiceBinding
import service.ServiceLocator
import trace.EntryEvent
import tracker.CreateTracker
import tracker.TrackerFactory
import tracker.finish
import ui.dialog.ConfirmDialog
import ui.dialog.ConfirmDialog.ButtonAction as PopupAction
import webcontainer.WebContainerFactory
import kotlin.coroutines.resume

/**
 * Holds no fields, so each call works only from its arguments and the singletons it reaches.
 */
@ServiceBinding(CreateFlow::class)
class CreatorImpl : CreateFlow {
    override fun prepare() {
        super.prepare()
    }

    override fun release() {
        // The factory lambda builds the web container with AppContext.context rather than any
        // activity passed to other methods.
        PreloaderManager.preload(WEB_VIEW_TAG) {
            ServiceLocator.get<WebContainerFactory>().createWebContainer(AppContext.context)
        }
    }

    override fun previewImage(
        context: Context,
        index: Int,
        images: List<ImageData>,
        option: SelectImageParam,
    ) {
        CreatorImagePreviewActivity.startPreview(context, index, images, option)
    }

    /**
     * Shows the continue-draft dialog and forwards the chosen action to function only after
     * logging it and tracking a click, whose clk_type is 1 for CONFIRM and 2 for any other action.
     */
    private fun showContinueCreatePopupDialog(fm: FragmentManager, function: (PopupAction) -> Unit) {
        ConfirmDialog.show(
            fm,
            R.string.continue_create_popup_title.resourceString(),
            R.string.continue_create_popup_content.resourceString(),
            R.string.continue_create_popup_confirm.resourceString(),
            R.string.continue_create_popup_cancel.resourceString(),
            true,
            true,
            onActionCallback = { action ->
                Logger.log("showDraftTip") {
                    "onActionCallback :$action"
                }
                Event(
                    "continue_create_popup_click", mapOf(
                        "page" to "video_home_page",
                        "clk_type" to if (action == PopupAction.CONFIRM) 1 else 2
                    )
                ).trackView(null)
                function.invoke(action)
            }
        )
        // The view event is sent right after the dialog is requested, before the user acts on it.
        Event(
            "continue_create_popup_view",
            mapOf(
                "page" to "video_home_page"
            )
        ).trackView(null)
    }

    override fun selectImage(
        param: SelectImageParam,
        activity: FragmentActivity,
        reportModel: EventModel?,
        resultCallback: ((result: ApiResponse<ImageData>) -> Unit)?
    ) {
        // The work is launched into the activity's lifecycle scope on the main dispatcher; if the
        // activity is no longer alive when it runs, the sheet is not shown and resultCallback is
        // never called.
        activity.lifecycleScope.launch(mainDispatcher) {
            if (!activity.isAlive()) {
                return@launch
            }
            Logger.info(LogChannel, TAG) {
                "selectImage param:$param"
            }
            SheetLauncher.showDialog(param, activity, reportModel, resultCallback)
        }
    }

    override fun openCreatePage(
        activity: FragmentActivity,
        param: CreateParam2,
        reportModel: EventModel?,
        function: (() -> Unit)?,
    ) {
        // The tracker is created first so the entry click is recorded even if the login check
        // later stops the flow.
        val timeline = createEntryTracker(activity, param.createType)
        // buildCreatorParamPair splits the request into the CreateParam (first) and its
        // CreationExtras (second).
        val pair = buildCreatorParamPair(param)
        val ex = pair.second
        openCreatePageInternal(activity, pair.first, timeline, ex, reportModel, function)
    }

    private fun openCreatePageInternal(
        context: FragmentActivity,
        param: CreateParam,
        timeline: CreateTracker,
        extra: CreationExtras? = null,
        reportModel: EventModel?,
        function: (() -> Unit)? = null,
    ) {
        Logger.info(LogChannel, TAG) {
            "openCreatePageInternal param:$param timelineId:${timeline.timelineId} extra:$extra"
        }
        // Without a UserApi there is no way to check login, so the entry timeline is closed and
        // nothing opens.
        val userApi = getUserApi(context)
        if (userApi == null) {
            timeline.finish()
            return
        }
        userApi.checkLogin { isLogin ->
            if (!isLogin) {
                Logger.info(LogChannel, TAG) {
                    "user not login"
                }
                timeline.finish()
                return@checkLogin
            }
            // Copying the tracker's timelineId into the param lets the create page continue the
            // same timeline started at the entry click.
            VideoCreateActivity.start(context, param.copy(timelineId = timeline.timelineId), extra, reportModel)
            // function runs only after a successful login and only once the activity start has
            // been issued.
            function?.invoke()
        }
    }

    private fun getUserApi(context: Context): UserApi? {
        // A fragment hosted by a ContainerActivity takes precedence when it implements UserApi;
        // otherwise the activity itself is used, and null results when neither implements it.
        val fragmentApi = (context.asFragmentActivity() as? ContainerActivity<*>)?.fragment as? UserApi
        return fragmentApi ?: context.asFragmentActivity() as? UserApi
    }

    override fun initialize(context: Context, reportModel: EventModel?) {
        SelectCreateTypeActivity.start(context, reportModel)
    }

    override fun createConfig(): CreateConfig {
        return ProcessingManager
    }

    override fun createActivityStepHandler(activity: FragmentActivity): CreateStepHandler {
        return ImageActionLauncher(activity)
    }

    override fun createFragmentStepHandler(fragment: Fragment): CreateStepHandler {
        return FragmentImageLauncher(fragment)
    }

    override fun startNewCreateProcess(
        param: CreateParam2,
        activity: FragmentActivity,
        reportModel: EventModel?,
        function: (() -> Unit)?,
    ) {
        // The login check receives reportModel's source page name as its origin.
        val timeline = createEntryTracker(activity, param.createType)
        val userApi = getUserApi(activity)
        if (userApi == null) {
            timeline.finish()
            return
        }
        // The report source is passed as where the login comes from, so a null reportModel means
        // no source.
        userApi.checkLogin(
            from = reportModel?.sourcePageName()
        ) { isLogin ->
            if (!isLogin) {
                Logger.info(LogChannel, TAG) {
                    "user not login"
                }
                timeline.finish()
                return@checkLogin
            }
            // prepareCreateParam suspends on a dialog, so it runs in the activity's lifecycle
            // scope and is cancelled along with that scope.
            activity.lifecycleScope.launch(mainDispatcher) {
                // A null result means the dialog closed with neither CONFIRM nor CANCEL; the
                // tracker is finished and run returns Unit out of the launch.
                val createParam = prepareCreateParam(param, activity, reportModel) ?: return@launch run {
                    Logger.info(LogChannel, TAG) {
                        "user cancel create process"
                    }
                    timeline.finish()
                }
                // Unlike openCreatePage, function is called here before the login-gated page
                // opening, and no extras are passed.
                function?.invoke()
                openCreatePageInternal(activity, createParam, timeline, null, reportModel)
            }
        }
    }

    /**
     * Returns the stored draft, a fresh param converted from originParam, or null when the user
     * backs out. The dialog appears only when a draft of the same create type exists.
     */
    private suspend fun prepareCreateParam(
        originParam: CreateParam2,
        activity: FragmentActivity,
        reportModel: EventModel?,
    ): CreateParam? {
        // 1. 查询草稿
        val draft = withContext(ioDispatcher) {
            // 只保留与当前创作类型一致的草稿，否则返回null
            QueryDraftUtils.queryDraft(originParam.createType).takeIf { actual ->
                actual?.createType == originParam.createType
            }
        }

        // 2. 处理草稿
        if (draft == null) {
            // 如果草稿为null，就直接返回
            return originParam.toParam()
        }

        // 3. 展示弹窗
        val action = suspendCancellableCoroutine<PopupAction> {
            // The isActive check drops a callback that arrives after cancellation, or a repeated
            // one, instead of resuming the continuation a second time.
            showContinueCreatePopupDialog(activity.supportFragmentManager) { result ->
                if (it.isActive) {
                    it.resume(result)
                }
            }
        }
        // For example, with a matching draft present, CONFIRM reopens that draft unchanged, while
        // CANCEL deletes it and starts from originParam.
        return when (action) {
            PopupAction.CONFIRM -> {
                // 如果点击确认，就直接返回草稿
                draft
            }

            PopupAction.CANCEL -> {
                // 如果点击取消，直接清空草稿，然后创建新的创作参数
                QueryDraftUtils.clearDraft(originParam.createType)
                // The draft is cleared before the fresh param is built, so the next entry of this
                // type finds no draft.
                originParam.toParam()
            }

            else -> {
                // Any other dialog action is treated as abandoning the process; the caller
                // finishes the tracker.
                null
            }
        }
    }

    override fun openRecreatePage(
        activity: FragmentActivity,
        generateAssetBean: AgentInfo,
        reportModel: EventModel?,
        function: (() -> Unit)?,
    ) {
        // The tracker is built before validation, so an invalid bean still records an entry click
        // before it is finished.
        val timeline = createEntryTracker(activity, generateAssetBean.toCreateType())
        if (generateAssetBean.isInvalid()) {
            // function is still invoked for an invalid bean, so the caller's callback fires even
            // though nothing opens.
            function?.invoke()
            Logger.debug(LogChannel, TAG) {
                "invalid videoAssetBean createType: ${generateAssetBean.assetType()}"
            }
            timeline.finish()
            return
        }
        Logger.debug(LogChannel, TAG) {
            "openRecreatePage bean: $generateAssetBean"
        }
        activity.lifecycleScope.launch(mainDispatcher) {
            // extractReferenceParam returns the CreateParam and its extras taken from the existing
            // asset.
            val pair = extractReferenceParam(generateAssetBean)
            // The wrapped function runs only if login succeeds inside openCreatePageInternal.
            openCreatePageInternal(activity, pair.first, timeline, pair.second, reportModel) {
                function?.invoke()
            }
        }
    }

    /**
     * Builds a fresh tracker for each entry, stamps it with a timeline id from the activity and
     * records CREATE_ENTRY_CLICK with the create type.
     */
    private fun createEntryTracker(activity: FragmentActivity, type: CreateType): CreateTracker {
        val tracker = TrackerFactory.create()
        tracker.timelineId = activity.generateTimelineId()
        tracker.track(EntryEvent.CREATE_ENTRY_CLICK, type)
        return tracker
    }

    companion object {

        /**
         * Key under which release preloads the web container.
         */
        const val WEB_VIEW_TAG = "CreatorWebView"

        const val TAG = "CreatorImpl"
    }
}
