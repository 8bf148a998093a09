/*
 * Lets the web page tell the create fragment that its initialisation is done, passing the page's
 * type and loading flag on to the fragment and its view model.
 */
package creator.jsb

import app.creator.request.CreatePageInitFinishReq
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateFragment as CreatePageFragment
import log.LogLevel
import log.LogChannel
import log.Logger
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import kotlin.reflect.KClass

/**
 * 页面初始化工作完成
 */
class CreatePageInitFinishBridge(val fragment: CreatePageFragment) : BridgeHandler<CreatePageInitFinishReq> {

    override val name: String = "initFinished"

    override val paramClass: KClass<CreatePageInitFinishReq> get() = CreatePageInitFinishReq::class


    override fun handle(bridgeContext: BridgeContext, param: CreatePageInitFinishReq?) {
        Logger.info(LogChannel, "creator_jsb") {
            "CreatePageInitFinishBridge call " + param
        }
        fragment.onPageInitFinish(param?.type);
        // postValue allows this call from any thread; a missing param or loading flag leaves the
        // page in the loading state (true).
        fragment.viewModel.pageLoading.postValue(param?.loading ?: true)
    }
}
