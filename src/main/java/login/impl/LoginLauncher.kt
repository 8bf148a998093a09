/*
 * Login entry point exposed as LoginApi, which the ServiceBinding annotation names. login() hands
 * the fragment manager, params and optional callback straight to LoginDialogHelper.show, and
 * createContract() returns a LoginContract typed to the caller's Parcelable payload.
 */
package login.impl

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.FragmentManager
import app.user.LoginApi
import login.dialog.LoginDialogHelper
import login.LoginParams
import login.LoginResultParams
import service.ServiceBinding

@ServiceBinding(LoginApi::class)
class LoginLauncher: LoginApi {

    override fun <T> login(
        fm: FragmentManager,
        loginParams: LoginParams<T>,
        function: ((Boolean) -> Unit)?
    ) where T : Parcelable {
        // The callback may be null and is passed on unchanged; LoginDialogHelper decides when it
        // runs and with which Boolean.
        LoginDialogHelper.show(
            fm = fm,
            loginParams = loginParams,
            loginCallback = function
        )
    }

    override fun <T> createContract(): ActivityResultContract<LoginParams<T>, LoginResultParams<T>> where T : Parcelable {
        // Each call builds a new contract instance.
        return LoginContract()
    }

    class LoginContract<T>: ActivityResultContract<LoginParams<T>, LoginResultParams<T>>() where T : Parcelable {
        override fun createIntent(context: Context, input: LoginParams<T>): Intent {
            return Intent("")
        }

        override fun parseResult(resultCode: Int, intent: Intent?): LoginResultParams<T> {
            return LoginResultParams()
        }
    }
}
