package creator.jsb

import app.common.util.postLoading
import app.creator.request.CreatePageInitFinishReq
import com.pelneren.moss.business.creator.impl.create.ui.CreatePageFragment
import log.LogLevel
import log.Logger
import webview.bridge.BridgeContext
import webview.bridge.BridgeHandler
import kotlin.reflect.KClass

/**
 * 页面初始化工作完成
 */
class CreatePageInitFinishBridge(val fragment: CreatePageFragment) : BridgeHandler<CreatePageInitFinishReq> {

    override fun getBridgeName(): String {
        return "initFinished"
    }

    override fun getParamClass(): KClass<CreatePageInitFinishReq> {
        return CreatePageInitFinishReq::class
    }


    override fun handle(bridgeContext: BridgeContext, param: CreatePageInitFinishReq?) {
        Logger.info(LogLevel, "creator_jsb") {
            "CreatePageInitFinishBridge call " + param
        }
        // A null type is passed to the fragment unchanged.
        fragment.setCreateType(param?.type);
        // A missing param or loading flag defaults to showing the loading state.
        fragment.viewModel.loadingState.postLoading(param?.loading ?: true)
    }
}
