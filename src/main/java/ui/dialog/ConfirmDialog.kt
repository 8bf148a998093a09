package ui.dialog

import androidx.fragment.app.FragmentManager

/**
 * A confirm / cancel dialog (over [ConfirmDialogFragment]) that reports which way it was left:
 * [ButtonAction.CONFIRM], [ButtonAction.CANCEL], or [ButtonAction.DISMISS] when it was closed
 * without a button. [noRemindText] and [sourceText] are the dialog's action line and its link.
 */
object ConfirmDialog {
    enum class ButtonAction { CONFIRM, CANCEL, DISMISS }

    fun show(
        manager: FragmentManager,
        headerTitle: String,
        contentText: String,
        confirmText: String,
        cancelText: String,
        showDiscount: Boolean = false,
        showBrandIcon: Boolean = false,
        noRemindText: String? = null,
        sourceText: String? = null,
        clickInitialButtonOutsideToDimiss: Boolean = true,
        onActionCallback: (ButtonAction) -> Unit,
    ) {
        var action: ButtonAction? = null
        ConfirmDialogFragment.show(
            fragmentManager = manager,
            title = headerTitle,
            desc = contentText,
            actionButtons = ConfirmDialogFragment.cancelAndConfirm(cancelText, confirmText),
            cancelableOutside = clickInitialButtonOutsideToDimiss,
            onDismiss = { if (action == null) onActionCallback(ButtonAction.DISMISS) },
            actionStr = noRemindText.orEmpty(),
            actionUrl = sourceText.orEmpty(),
        ) { text ->
            action = if (text == confirmText) ButtonAction.CONFIRM else ButtonAction.CANCEL
            onActionCallback(action!!)
        }
    }
}
