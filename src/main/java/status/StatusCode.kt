package status

/** The server's status codes that the app tells apart (the backend stand-in answers with the same). */
enum class StatusCode(val code: Int) {
    /** The account cannot be deleted while a subscription is active: it has to be cancelled first. */
    CHARGE_CAN_NOT_DELETE_UTIL_CANCEL(20031),
}
