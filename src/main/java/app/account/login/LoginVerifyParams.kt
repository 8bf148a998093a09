package app.account.login

import kotlinx.parcelize.Parcelize
import android.os.Parcelable

/**
 * 用户登录验证参数
 */
@Parcelize
data class LoginVerifyParams(
    /**
     * 登录类型
     */
    val loginType: LoginType
) : Parcelable
