package account.event

/**
 * Why a user was logged out, handed to [account.listener.AccountListener.onLogout].
 */
enum class LogoutFrom {
    /** The user logged out. */
    Manual,

    /** The server no longer accepts the token and it could not be renewed. */
    TokenExpired,

    /** The account was deleted. */
    LogOff,
}
