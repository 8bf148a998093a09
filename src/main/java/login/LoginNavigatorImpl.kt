/*
 * LoginNavigator implementation, annotated with ServiceBinding2, whose only working method builds
 * a LoginContract; reset and both dialog methods do nothing, and the other members keep the
 * interface defaults.
 */
package login

import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import androidx.activity.result.contract.ActivityResultContract
import service.ServiceBinding2

@ServiceBinding2(LoginNavigator::class)
class LoginNavigatorImpl : LoginNavigator {
    override fun <T : Parcelable> createLoginContract(): ActivityResultContract<LoginParams<T>, LoginResultParams<T>> {
        return LoginContract()
    }

    override fun reset() {
    }

    override fun showLogoffDialog(fm: FragmentManager, onLogoff: () -> Unit) {
    }

    override fun showLogoutDialog(fm: FragmentManager, onLogout: () -> Unit) {
    }
}
