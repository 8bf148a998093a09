/*
 * Wraps BottomInfoDialog's factory methods in one-call helpers that build a dialog, attach click
 * callbacks to its action slots, and show it on the given FragmentManager under the tag
 * "BottomInfoDialog". showInfoDialog and showConfirmDialog delegate to showTitledButtonsDialog,
 * which uses the titled layout without an image. The feature helper and the two content helpers
 * call the image or content factories directly. The content helpers pass their top and middle
 * callbacks through withUrl, so a non-null URL is opened before the caller's callback runs. Every
 * callback receives the dialog itself.
 */
package app.dialog

import androidx.fragment.app.FragmentManager
import app.AppContext

/**
 * BottomInfoDialog 快捷调用封装
 */
object BottomInfoDialogs {

    /**
     * 通用信息弹窗：单按钮
     */
    fun showInfoDialog(
        fragmentManager: FragmentManager,
        title: String,
        message: CharSequence,
        okText: String = "知道了",
        onOk: ((BottomInfoDialog) -> Unit)? = null
    ) {
        // Only one label is requested because secondActionText is null. okText goes in as
        // firstActionText, which showTitledButtonsDialog passes as primaryButtonText, the label of
        // the second action, so onOk is wired as the second-action callback.
        showTitledButtonsDialog(
            fragmentManager = fragmentManager,
            title = title,
            message = message,
            firstActionText = okText,
            secondActionText = null,
            onSecondAction = onOk,
            onThirdAction = null,
            onPrimaryAction = null
        )
    }

    /**
     * 带图片的新功能弹窗：动作文字与主按钮
     */
    fun showFeatureDialog(
        fragmentManager: FragmentManager,
        title: String,
        content: CharSequence,
        imageUrl: String?,
        actionText: String?,
        primaryButtonText: String?,
        onActionClick: ((BottomInfoDialog) -> Unit)? = null,
        onPrimaryClick: ((BottomInfoDialog) -> Unit)? = null
    ) {
        BottomInfoDialog.createWithTitle(title, content, imageUrl, actionText, primaryButtonText).apply {
            // actionText labels the first action, so onActionClick goes to that slot. A null
            // callback is passed through unchanged.
            setOnFirstAction(onActionClick)
            // primaryButtonText labels the second text action (as in showTitledButtonsDialog).
            setOnSecondAction(onPrimaryClick)
        }.show(fragmentManager, "BottomInfoDialog")
    }

    /**
     * 通用确认/取消弹窗
     */
    fun showConfirmDialog(
        fragmentManager: FragmentManager,
        title: String,
        message: CharSequence,
        confirmText: String = "确认",
        cancelText: String = "取消",
        onConfirm: (BottomInfoDialog) -> Unit,
        onCancel: ((BottomInfoDialog) -> Unit)? = null
    ) {
        // Following showTitledButtonsDialog's slot order, confirmText is paired with the
        // second-action callback and cancelText with the third. Swapping onConfirm and onCancel
        // here would attach each one to the other's label.
        showTitledButtonsDialog(
            fragmentManager = fragmentManager,
            title = title,
            message = message,
            firstActionText = confirmText,
            secondActionText = cancelText,
            onSecondAction = onConfirm,
            onThirdAction = onCancel,
            onPrimaryAction = null
        )
    }

    /**
     * 无标题内容弹窗
     */
    fun showContentDialog(
        fragmentManager: FragmentManager,
        content: CharSequence,
        topActionText: String? = null,
        topActionUrl: String? = null,
        middleActionText: String? = null,
        middleActionUrl: String? = null,
        onTopAction: ((BottomInfoDialog) -> Unit)? = null,
        onMiddleAction: ((BottomInfoDialog) -> Unit)? = null,
        onPrimaryAction: ((BottomInfoDialog) -> Unit)? = null,
        onClose: ((BottomInfoDialog) -> Unit)? = null
    ) {
        // Each URL is opened by the action its text labels. The titled variant below wires its
        // callbacks to the same slots in the same order.
        BottomInfoDialog.createWithContent(
            content = content,
            actionText = topActionText,
            primaryButtonText = middleActionText
        ).apply {
            // withUrl returns the callback unchanged when the URL is null. For example, with a URL
            // and no callback, the click only opens the URL.
            setOnFirstAction(withUrl(topActionUrl, onTopAction))
            setOnSecondAction(withUrl(middleActionUrl, onMiddleAction))
            // The parameter names do not match the setter names: onPrimaryAction fills the third
            // slot and onClose fills the primary slot. The titled variant relies on the same
            // mapping.
            setOnThirdAction(onPrimaryAction)
            setOnPrimaryAction(onClose)
        }.show(fragmentManager, "BottomInfoDialog")
    }

    /**
     * 带标题内容弹窗
     */
    fun showTitledContentDialog(
        fragmentManager: FragmentManager,
        title: String,
        content: CharSequence,
        topActionText: String? = null,
        topActionUrl: String? = null,
        middleActionText: String? = null,
        middleActionUrl: String? = null,
        onTopAction: ((BottomInfoDialog) -> Unit)? = null,
        onMiddleAction: ((BottomInfoDialog) -> Unit)? = null,
        onPrimaryAction: ((BottomInfoDialog) -> Unit)? = null,
        onClose: ((BottomInfoDialog) -> Unit)? = null
    ) {
        // The wiring matches showContentDialog; the only difference is that this factory also
        // receives the title.
        BottomInfoDialog.createWithTitle(
            title = title,
            content = content,
            actionText = topActionText,
            primaryButtonText = middleActionText
        ).apply {
            setOnFirstAction(withUrl(topActionUrl, onTopAction))
            setOnSecondAction(withUrl(middleActionUrl, onMiddleAction))
            setOnThirdAction(onPrimaryAction)
            setOnPrimaryAction(onClose)
        }.show(fragmentManager, "BottomInfoDialog")
    }

    /**
     * 带标题的底部按钮弹窗
     */
    fun showTitledButtonsDialog(
        fragmentManager: FragmentManager,
        title: String,
        message: CharSequence,
        firstActionText: String? = null,
        secondActionText: String? = null,
        onSecondAction: ((BottomInfoDialog) -> Unit)? = null,
        onThirdAction: ((BottomInfoDialog) -> Unit)? = null,
        onPrimaryAction: ((BottomInfoDialog) -> Unit)? = null
    ) {
        // No image or first-action text is given. firstActionText and secondActionText become the
        // factory's primary and secondary button texts.
        BottomInfoDialog.createWithTitleNoImage(
            title = title,
            content = message,
            primaryButtonText = firstActionText,
            secondaryButtonText = secondActionText
        ).apply {
            // Only the second, third and primary slots get callbacks; the first action is left
            // unset here.
            setOnSecondAction(onSecondAction)
            setOnThirdAction(onThirdAction)
            setOnPrimaryAction(onPrimaryAction)
        }.show(fragmentManager, "BottomInfoDialog")
    }

    /**
     * With a URL, the action opens it through the app's router, then runs the given callback.
     */
    private fun withUrl(url: String?, action: ((BottomInfoDialog) -> Unit)?): ((BottomInfoDialog) -> Unit)? =
        if (url == null) action else { dialog -> AppContext.open(dialog.context, url); action?.invoke(dialog) }
}
