/*
 * Stand-in for the app's sign-in dialog (a sign-in service: Google sign-in, which cannot be reached
 * here). It shows nothing and reports at once that no login happened.
 */
package login.dialog

import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import login.LoginParams

object LoginDialogHelper {
    fun <T : Parcelable> show(fm: FragmentManager, loginParams: LoginParams<T>, loginCallback: ((Boolean) -> Unit)?) {
        loginCallback?.invoke(false)
    }
}
