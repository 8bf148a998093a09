package player

/** Why a player view's controls changed state. */
enum class ChangeReason {
    NOTHING,
    USER_SEEK,
}
