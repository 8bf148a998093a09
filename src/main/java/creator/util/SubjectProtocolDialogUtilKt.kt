/*
 * Suspends until the user answers the subject agreement dialog for S2V and A2I creation. It
 * returns at once when the type needs no agreement, when the UgcRepo flag for that type is already
 * set, or when the fragment cannot show a dialog. Otherwise it reports a view event and shows a
 * ConfirmDialog whose texts are picked by type and which links to the agreement page. It resumes
 * with whether the confirm button was pressed. A confirm also sets the flag, so later calls for
 * the same type return true without a dialog.
 */
package creator.util

import android.net.Uri
import androidx.fragment.app.Fragment
import app.analytics.Event
import app.generation.CreateType
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.common.util.isSafeToShow
import com.pelneren.moss.common.util.string
import creator.repo.UgcRepo
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import log.Logger
import network.manager.NetworkManager
import ui.dialog.ConfirmDialog

/**
 * 等待主体授权协议弹窗。
 *
 * 出现条件（均满足才会出现）：
 * 1. 类型为 S2V（主体建模）/ A2I（资产生图），其余类型直接返回 true
 * 2. 用户尚未确认过对应协议
 * 3. Fragment 可以展示弹窗，否则直接返回 false
 *
 * 行为：
 * - 用户点击确认 → 切换标志位 + 上报事件 + resume(true)
 * - 其他操作 → resume(false)
 *
 * @param type    当前创作类型
 * @param fragment 上下文 Fragment（用于 childFragmentManager 和事件上报）
 * @return true 表示允许继续生成，false 表示用户取消
 */
suspend fun awaitDisclaimerAgreement(
    type: CreateType,
    fragment: Fragment,
): Boolean {
    // 判断是否已确认对应协议，已确认则直接放行
    val hasConfirmed = when (type) {
        CreateType.S2V -> UgcRepo.hasConfirmS2vProtocol
        CreateType.A2I -> UgcRepo.hasConfirmS2IProtocol
        else -> return true // 非主体创作类型，直接放行
    }
    if (hasConfirmed) return true
    // Returns false without showing anything, so callers cannot tell an unshowable fragment from a
    // refusal.
    if (!fragment.isSafeToShow) {
        return false
    }

    // The isActive check in the callback keeps a second callback, or one arriving after
    // cancellation, from resuming the continuation again.
    return suspendCancellableCoroutine { continuation ->
        val annexUrl = "${NetworkManager.domain}/doc/subject-agreement.html"
        // The agreement page address on the current network domain is passed as the url query
        // parameter of an in-app web link, which the dialog receives as sourceText.
        val webUrl = Uri.Builder()
            .scheme("exampleapp")
            .authority("web")
            .appendQueryParameter("url", annexUrl)
            .build().toString()
        Event("disclaimer_view", mapOf("type" to type.value))
            .trackFragment(fragment)
        val childFragmentManager = fragment.childFragmentManager

        // Only S2V and A2I get this far, so each text uses the S2V string for S2V and the other
        // string for A2I.
        ConfirmDialog.show(
            manager = childFragmentManager,
            headerTitle = if (type == CreateType.S2V) {
                R.string.ts.string()
            } else {
                R.string.jx.string()
            },
            contentText = if (type == CreateType.S2V) {
                R.string.ss.string()
            } else {
                R.string.kx.string()
            },
            confirmText = if (type == CreateType.S2V) {
                R.string.ic.string()
            } else {
                R.string.oo.string()
            },
            cancelText = if (type == CreateType.S2V) {
                R.string.ka.string()
            } else {
                R.string.no.string()
            },
            showDiscount = true,
            showBrandIcon = true,
            noRemindText = R.string.lx.string(),
            sourceText = webUrl,
            clickInitialButtonOutsideToDimiss = true,
            onActionCallback = { action ->
                Logger.log("showS2iGuideDialog") {
                    "onActionCallback: $action"
                }
                val isConfirmed = (action == ConfirmDialog.ButtonAction.CONFIRM)
                if (isConfirmed){
                    // The flag is set only on confirm, so cancelling or dismissing leaves it unset
                    // and the dialog appears again on the next call.
                    Event("disclaimer_view_confirm_click", mapOf("type" to type.value))
                        .trackFragment(fragment)
                    when (type) {
                        CreateType.S2V -> UgcRepo.hasConfirmS2vProtocol = true
                        CreateType.A2I -> UgcRepo.hasConfirmS2IProtocol = true
                        else -> {}
                    }
                }
                if (continuation.isActive) {
                    continuation.resume(isConfirmed)
                }
            },
        )
    }
}
