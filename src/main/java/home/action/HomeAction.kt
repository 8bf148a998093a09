package home.action

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * [HomeAction] 表示首页要执行的动作
 *
 * @see ActionHandler
 */
@Parcelize
data class HomeAction(
    val tab: String,
    /**
     * 分类 tab 的 ID
     */
    var categoryTabId:String = ""
) : Parcelable
