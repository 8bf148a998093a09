/*
 * Bundles five display options; only cacheable and retryable default to false.
 */
package app.skeleton

class DisplayFlags(
    val animated: Boolean = true,
    val visible: Boolean = true,
    val cacheable: Boolean = false,
    val interactive: Boolean = true,
    val retryable: Boolean = false,
)
