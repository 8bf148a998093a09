package account.listener

import account.event.LoginFrom
import account.event.LogoutFrom
import account.model.UserBean

/**
 * Told of the account's events by [app.account.AccountManager], always on the main thread.
 * Every call has an empty default body, so a listener overrides only what it needs.
 */
interface AccountListener {
    fun onLogin(loginFrom: LoginFrom, user: UserBean) {}

    /** [user] is the user who is leaving (an empty [UserBean] when none was stored). */
    fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {}

    fun onUpgradeToFormal(loginFrom: LoginFrom, user: UserBean) {}
}
