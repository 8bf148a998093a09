package app.bridge

interface ErrorReporter {
    /**
     * params defaults to an empty map rather than null, because it is not nullable; sensitive
     * defaults to false.
     */
    fun sendEvent(event: String, params: Map<String, Any?> = emptyMap(), sensitive: Boolean = false)

    /**
     * message defaults to null.
     */
    fun captureException(throwable: Throwable, message: Map<String, Any>? = null)
}
