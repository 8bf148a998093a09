/*
 * Handles the web page's finishCreate call. It works out which creation type just finished and
 * clears that type's draft. It then posts an EnabledFlag(true) and a VideoCreateEvent on the
 * default EventBus, and registers a Create action with the settings service.
 */
package creator.jsb

import app.creator.request.FinishCreateReq
import app.paging.BaseFragment
import app.settings.AppSettingService
import app.settings.SettingAction
import app.subscribe.EnabledFlag
import creation.event.VideoCreateEvent
import creator.viewmodel.CreatorViewModel
import draft.DraftManager
import org.greenrobot.eventbus.EventBus
import log.LogLevel
import log.LogChannel
import log.Logger
import service.ServiceLocator
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import kotlin.reflect.KClass

/**
 * 创作完成事件
 */
class CreateFinishBridge(private val viewModel: CreatorViewModel, val fragment: BaseFragment) :
    BridgeHandler<FinishCreateReq> {
    override val name: String = "finishCreate"

    override val paramClass: KClass<FinishCreateReq> get() = FinishCreateReq::class


    override fun handle(bridgeContext: BridgeContext, param: FinishCreateReq?) {
        Logger.info(LogChannel, "creator_jsb") {
            "CreateFinishBridge call params: $param"
        }
        // A type sent by the page takes priority; when param or its type is null, the view model's
        // current create type is used instead.
        val realType = param?.type ?: viewModel.createParam.createType
        DraftManager.clearDraft(realType)
        EventBus.getDefault().post(EnabledFlag(true))
        EventBus.getDefault().post(VideoCreateEvent())
        ServiceLocator.get(AppSettingService::class.java).registerAction(SettingAction.Create)
    }

}
