/*
 * Provides account helpers: a try wrapper that turns any thrown Throwable into null, a builder
 * that packs key/value pairs into a Gson JsonObject, and a login-state observer tied to a
 * LifecycleOwner. The observer registers an AccountListener inside a callbackFlow launched in the
 * owner's lifecycleScope and removes it when that scope ends.
 */
package app.account.login

import account.listener.AccountListener
import account.event.LoginFrom
import account.event.LogoutFrom
import account.model.UserBean
import app.account.AccountManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.launchIn

/**
 * 成功的结果数据
 */
fun <T> runCatchingOrNull(block: () -> T): T? {
    // Catches Throwable, so errors are swallowed as well as exceptions; a block that returns null
    // cannot be told apart from a failed one.
    return try {
        block()
    } catch (e: Throwable) {
        null
    }
}

/**
 * 把键值对转换化[JsonObject]
 */
fun <T> jsonObjectOf(vararg pairs: Pair<String, T>): JsonObject {
    val jsonObject = JsonObject()
    for (pair in pairs) {
        // Values of any other type, null included, are dropped without notice, and a repeated key
        // replaces the earlier entry.
        when (val value = pair.second) {
            is JsonElement -> jsonObject.add(pair.first, value)
            is Boolean -> jsonObject.addProperty(pair.first, value)
            is Char -> jsonObject.addProperty(pair.first, value)
            is String -> jsonObject.addProperty(pair.first, value)
            is Number -> jsonObject.addProperty(pair.first, value)
            else -> {}
        }
    }
    return jsonObject
}

/**
 * 观察登录和登出状态
 *
 * @param emitCurrent 是否立刻发射当前的登录状态
 * @param onChanged 登录和登出状态变化时的回调。第一个参数为登录状态，true代表已登录，false代表未登录。第二个参数为是否是取当前的状态，true取当前的状态，false表示登录和登出的回调
 */
fun LifecycleOwner.observeLoginState(
    emitCurrent: Boolean = false,
    onChanged: (isLogin: Boolean, emitCurrent: Boolean) -> Unit
) {
    // Emits nothing; the flow only ties the listener's lifetime to lifecycleScope.
    callbackFlow<Unit> {
        val listener = object : AccountListener {
            override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
                onChanged(true, false)
            }

            override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
                onChanged(false, false)
            }
        }
        AccountManager.addListener(listener)
        // Suspends until lifecycleScope is cancelled, so the listener stays
        // registered until then.
        awaitClose {
            AccountManager.removeListener(listener)
        }
    }.launchIn(lifecycleScope)
    if (emitCurrent) {
        // Passes true as the second argument so callers can tell this snapshot from a real login
        // or logout event.
        onChanged(AccountManager.isLoggedIn(), true)
    }
}
