/*
 * Login navigation operations: build the login result contract, reset, and show logoff and logout
 * dialogs; defaults let implementers skip fragment creation, login checks and launching.
 */
package login

import android.content.Context
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.activity.result.contract.ActivityResultContract

interface LoginNavigator {
    fun <T : Parcelable> createLoginContract(): ActivityResultContract<LoginParams<T>, LoginResultParams<T>>

    fun reset()

    fun createFragment(): Fragment {
        return Fragment()
    }

    /**
     * By default, login is refused for any activity unless overridden.
     */
    fun canLogin(activity: AppCompatActivity): Boolean {
        return false
    }

    fun launchLogin(context: Context, userId: String, entrance: String) {}

    /**
     * The default does nothing, so the callback is never called.
     */
    fun <T : Parcelable> showLogin(fm: FragmentManager, loginParams: LoginParams<T>, callback: ((Boolean) -> Unit)?) {}

    fun showLogoffDialog(fm: FragmentManager, onLogoff: () -> Unit)

    fun showLogoutDialog(fm: FragmentManager, onLogout: () -> Unit)
}
