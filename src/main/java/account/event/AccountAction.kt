package account.event

/** The account events [app.account.AccountManager] dispatches to its listeners. */
enum class AccountAction {
    Login,
    Logout,

    /** An anonymous session became the registered user's. */
    UpgradeToFormal,
}
