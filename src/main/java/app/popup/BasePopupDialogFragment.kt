package app.popup

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

open class BasePopupDialogFragment : DialogFragment(), PopupHost {

    private val listeners = mutableListOf<(Int) -> Unit>()

    /** The dialog recreated in this one's place after a configuration change. */
    private var successor: BasePopupDialogFragment? = null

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
        return successor?.isShowing() ?: (dialog?.isShowing == true)
    }

    override fun dismiss() {
        // PopupManager may still hold this instance after a configuration change; the dialog
        // recreated in its place is the one on screen.
        successor?.dismiss() ?: super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog recreated after a configuration change takes over its predecessor's listeners.
        tag?.let { handedOver.remove(it) }?.let { listeners.addAll(it.listeners); it.successor = this }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy except a configuration change, so listeners get -9529 even after
        // dispatchResult already sent them a result. On a configuration change the listeners pass
        // to the recreated dialog, which reports the result instead.
        if (activity?.isChangingConfigurations == true) {
            tag?.let { handedOver[it] = this }
            return
        }
        dispatchResult(-9529)
    }

    private companion object {
        val handedOver = HashMap<String, BasePopupDialogFragment>()
    }
}
