/*
 * Activity-result contract for login that ignores its inputs and launches an empty Intent.
 */
package login

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract

/**
 * 登录结果协议，默认实现返回空 Intent 和默认结果
 */
class LoginContract<T : Parcelable> : ActivityResultContract<LoginParams<T>, LoginResultParams<T>>() {
    override fun createIntent(context: Context, input: LoginParams<T>): Intent {
        return Intent()
    }

    override fun parseResult(resultCode: Int, intent: Intent?): LoginResultParams<T> {
        // resultCode and intent are never read, so every result has actionId -1, success false and
        // null data.
        return LoginResultParams()
    }
}
