/*
 * Contract a popup implements: it carries a PopupInfo, shows through a FragmentManager, reports
 * whether it is showing, and dismisses.
 */
package app.popup

import androidx.fragment.app.FragmentManager

interface PopupHost {
    var popupInfo : PopupInfo
    // 结果回调，默认不处理
    fun onResult(result: Int) {}

    fun addResultListener(listener: (Int) -> Unit) {}
    // 显示弹窗
    fun showPopup(fragmentManager: FragmentManager)
    // 关闭弹窗
    fun dismiss()

    fun isShowing(): Boolean
}
