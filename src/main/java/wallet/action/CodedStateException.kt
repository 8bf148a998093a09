/*
 * Illegal-state exception carrying an integer code and a retryable flag; detail also serves as its
 * message.
 */
package wallet.action

class CodedStateException(
    val code: Int,
    val detail: String?,
    val retryable: Boolean = false
) : IllegalStateException(detail)
