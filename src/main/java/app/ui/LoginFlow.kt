package app.ui

import android.content.Context

/**
 * Runs an action that needs a logged-in user.
 */
interface LoginFlow {
    /**
     * [config] and [from] default to null; [action] is always passed through and gets whether the
     * user is logged in.
     */
    fun checkLogin(config: LoginConfig? = null, from: String? = null, action: (Boolean) -> Unit)

    fun getHostContext(): Context
}
