package app.account.login

import kotlinx.parcelize.Parcelize
import account.model.UserBean
import android.os.Parcelable

/**
 * 用户登录验证结果
 */
@Parcelize
data class LoginVerifyResult(
    val success: Boolean,
    val loginType: LoginType,
    val loginResult: UserBean? = null,
    val errorCode: Int = -1,
    val errorMessage: String? = null,
) : Parcelable
