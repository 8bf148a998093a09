package login.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.account.AccountManager
import app.account.login.LoginType
import app.account.login.LoginVerifyParams
import app.account.login.LoginVerifyResult
import app.ui.LoginConfig
import com.pelneren.moss.R
import com.pelneren.moss.common.util.ColorUtils
import login.LoginParams

/**
 * The login dialog that a gated action asks for. Its Google button opens the login verification
 * screen; a verified login closes the dialog and reports true, a failed one shows the failure's
 * message and leaves the dialog open; closing the dialog without a login reports false.
 */
object LoginDialogHelper {
    const val TAG = "LoginDialog"

    fun <T : Parcelable> show(fm: FragmentManager, loginParams: LoginParams<T>, loginCallback: ((Boolean) -> Unit)?) {
        // A host that saved its state cannot take the dialog: the action is declined.
        if (fm.isStateSaved) {
            loginCallback?.invoke(false)
            return
        }
        LoginDialogFragment().also {
            it.arguments = bundleOf(LoginDialogFragment.ARG_PARAMS to loginParams)
            it.callback = loginCallback
        }.show(fm, TAG)
    }
}

class LoginDialogFragment : DialogFragment() {
    /** Told once, when the dialog goes: whether the user logged in. */
    var callback: ((Boolean) -> Unit)? = null
    private var loggedIn = false

    private val verifyLauncher = registerForActivityResult(AccountManager.getLoginRegistry()) { onVerified(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.login_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        val config = arguments?.getParcelable<LoginParams<*>>(ARG_PARAMS)?.data as? LoginConfig
        view.findViewById<TextView>(R.id.login_title)!!.text = config?.title?.ifEmpty { null } ?: getString(R.string.login_title)
        view.findViewById<View>(R.id.login_google)!!.setOnClickListener {
            verifyLauncher.launch(LoginVerifyParams(LoginType.GOOGLE))
        }
        view.findViewById<View>(R.id.login_close)!!.setOnClickListener { dismissAllowingStateLoss() }
    }

    private fun onVerified(result: LoginVerifyResult) {
        if (result.success) {
            loggedIn = true
            dismissAllowingStateLoss()
        } else {
            ColorUtils.showToast(result.errorMessage?.ifEmpty { null } ?: getString(R.string.login_failed))
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.invoke(loggedIn)
        callback = null
    }

    companion object {
        const val ARG_PARAMS = "login_params"
    }
}
