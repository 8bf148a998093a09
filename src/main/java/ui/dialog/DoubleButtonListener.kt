package ui.dialog

/** Hears which button of a [CommonInfoDoubleButtonDialogFragment] was pressed. */
fun interface DoubleButtonListener {
    /**
     * [rightClicked]: the right button (true) or the left one (false); [checked]: whether the
     * dialog's check box was ticked.
     */
    fun onClick(dialog: CommonInfoDoubleButtonDialogFragment, rightClicked: Boolean, checked: Boolean)
}
