/*
 * Implements LoginNavigator, bound through ServiceBinding, by handing login display and the login
 * result contract to the LoginApi loaded from ServiceLocator. Profile launches go straight to
 * UserProfileActivity. The logout dialog, the logoff dialog and reset do nothing.
 */
package app.user

import android.content.Context
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.pelneren.moss.account.verify.LoginVerifyActivity
import com.pelneren.moss.business.user.impl.ui.profile.UserProfileActivity
import login.LoginNavigator
import login.LoginParams
import login.LoginResultParams
import profile.UserFragment
import service.ServiceBinding
import service.ServiceLocator

@ServiceBinding(LoginNavigator::class)
internal class UserImpl : LoginNavigator {
    /**
     * True for a LoginVerifyActivity or a subclass of it, and false for any other activity.
     */
    override fun canLogin(activity: AppCompatActivity): Boolean {
        return activity is LoginVerifyActivity
    }

    override fun showLogoutDialog(fm: FragmentManager, onLogout: () -> Unit) {
        // NO OP
    }

    override fun showLogoffDialog(fm: FragmentManager, onLogoff: () -> Unit) {
        // NO OP
    }

    /**
     * The cast drops the type argument T so that LoginApi can take LoginParams<Parcelable>, and a
     * possibly null afterLoginBlock is passed through.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Parcelable> showLogin(
        fm: FragmentManager,
        loginParams: LoginParams<T>,
        afterLoginBlock: ((Boolean) -> Unit)?
    ) {
        ServiceLocator.load(LoginApi::class.java)
            .login(fm, loginParams as LoginParams<Parcelable>, afterLoginBlock)
    }

    override fun <T : Parcelable> createLoginContract(): ActivityResultContract<
            LoginParams<T>,
            LoginResultParams<T>
            > {
        // The input LoginApi's contract launches with and the result it parses are defined by
        // LoginApi.
        return ServiceLocator.load(LoginApi::class.java).createContract()
    }

    /**
     * userId and entrance are not used, so the profile screen opens with only the context.
     */
    override fun launchLogin(context: Context, userId: String, entrance: String) {
        UserProfileActivity.start(context)
    }

    override fun reset() {
        // NO OP
    }

    /**
     * Each call builds a new UserFragment.
     */
    override fun createFragment(): Fragment {
        return UserFragment()
    }

}
