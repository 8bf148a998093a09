package account.event

/**
 * How a user came to be logged in, handed to [account.listener.AccountListener.onLogin] and
 * [account.listener.AccountListener.onUpgradeToFormal].
 */
enum class LoginFrom {
    /** Phone number and SMS code. */
    Captcha,

    /** The anonymous account the app logs in with by itself. */
    Anonymous,

    /** Google sign-in. */
    Google,
}
