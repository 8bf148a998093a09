package app.user

import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.FragmentManager
import login.LoginParams
import login.LoginResultParams

/** The login entry that [UserImpl] hands its login calls to (bound by login.impl.LoginLauncher). */
interface LoginApi {
    fun <T : Parcelable> login(fm: FragmentManager, loginParams: LoginParams<T>, function: ((Boolean) -> Unit)?)

    fun <T : Parcelable> createContract(): ActivityResultContract<LoginParams<T>, LoginResultParams<T>>
}
