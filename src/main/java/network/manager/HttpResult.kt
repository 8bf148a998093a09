package network.manager

/**
 * A reply taken as it came: the HTTP status and the body (the reply text, or the body parsed as
 * the asked type). Used where the caller reads the envelope itself.
 */
class HttpResult<T>(val code: Int, val body: T?) {

    /** The body, under the name the raw calls' callers read. */
    val data: T?
        get() = body

    val isSuccessful: Boolean
        get() = code in 200..299

    override fun toString(): String = "HttpResult(code=$code, body=$body)"
}
