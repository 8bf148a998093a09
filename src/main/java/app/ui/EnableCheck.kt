/*
 * Implementers intercept nothing unless they override shouldIntercept, which defaults to false.
 */
package app.ui

interface EnableCheck {
    fun shouldIntercept(): Boolean = false
}
