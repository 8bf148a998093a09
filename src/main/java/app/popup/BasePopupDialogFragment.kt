package app.popup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

open class BasePopupDialogFragment : DialogFragment(), PopupHost {

    private val listeners = mutableListOf<(Int) -> Unit>()

    var resultCode = -9529

    override var popupInfo: PopupInfo = PopupInfo.create(id = PopupInfo.generateUniqueKey())

    override fun addResultListener(listener: (Int) -> Unit) {
        listeners.add(listener)
    }

    fun dispatchResult(result: Int) {
        for (listener in listeners) {
            listener(result)
        }
    }

    override fun showPopup(fragmentManager: FragmentManager) {
        // popupInfo.id doubles as the fragment tag.
        show(fragmentManager, popupInfo.id)
    }

    override fun isShowing(): Boolean {
        return dialog?.isShowing == true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, so listeners get -9529 even after dispatchResult already sent
        // them a result.
        dispatchResult(-9529)
    }
}
