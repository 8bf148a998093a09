/*
 * Credential error type for timeout failures, keyed by its constant type string.
 */
package credential.error

class TimeoutError : CredentialErrorType(TYPE) {

    companion object {
        const val TYPE = "androidx.credentials.TYPE_TIMEOUT_ERROR"
    }
}
