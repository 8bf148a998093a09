package login

import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import l.a_2
import service.ServiceBinding

@ServiceBinding(LoginNavigator::class)
class LoginNavigatorImpl : LoginNavigator {
    /**
     * Each call returns a new contract instance.
     */
    override fun <T : Parcelable> createLoginContract(): a_2<LoginParams<T>, LoginResultParams<T>> {
        return LoginContract()
    }

    override fun reset() {
    }

    /**
     * Neither dialog method shows anything or invokes its callback, so no logoff or logout
     * follows.
     */
    override fun showLogoffDialog(fm: FragmentManager, onLogoff: () -> Unit) {
    }

    override fun showLogoutDialog(fm: FragmentManager, onLogout: () -> Unit) {
    }
}
