package app.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 登录配置
 *
 */
@Parcelize
data class LoginConfig(val entrance: String = "", val title: String = "") : Parcelable
