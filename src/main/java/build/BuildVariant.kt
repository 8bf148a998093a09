package build

/**
 * The variant the running app is in. [channel] is the last reason the app's session was ended
 * from the server's side (set through ColorUtils.setChannel), null while none happened.
 */
object BuildVariant {
    enum class Channel {
        /** The session's token expired and could not be renewed. */
        TOKEN_EXPIRED,

        /** The account was deleted. */
        LOG_OFF,
    }

    @Volatile
    var channel: Channel? = null
        internal set
}
