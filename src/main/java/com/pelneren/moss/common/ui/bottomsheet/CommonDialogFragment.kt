package com.pelneren.moss.common.ui.bottomsheet

import android.app.Dialog
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import ui.dialog.BaseDialogFragment
import ui.dialog.LoadDialogFragment

/**
 * A [BaseDialogFragment] shown as a bottom sheet, cancelled by a touch outside when
 * [isCancelableOutside]; it shows loading like any [LoadDialogFragment] (the sheets' downloads do).
 */
abstract class CommonDialogFragment : LoadDialogFragment() {

    open fun isCancelableOutside(): Boolean = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), theme).apply { setCanceledOnTouchOutside(isCancelableOutside()) }
}
