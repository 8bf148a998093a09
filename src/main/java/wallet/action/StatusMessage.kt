/*
 * Pairs a Status value with a nullable message that callers may omit.
 */
package wallet.action

class StatusMessage(
    val status: Status,
    val message: String? = ""
)
