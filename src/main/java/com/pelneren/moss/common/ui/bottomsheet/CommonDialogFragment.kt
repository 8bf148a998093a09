package com.pelneren.moss.common.ui.bottomsheet

import android.app.Dialog
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import ui.dialog.BaseDialogFragment

/** A [BaseDialogFragment] shown as a bottom sheet, cancelled by a touch outside when [isCancelableOutside]. */
abstract class CommonDialogFragment : BaseDialogFragment() {

    open fun isCancelableOutside(): Boolean = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), theme).apply { setCanceledOnTouchOutside(isCancelableOutside()) }
}
