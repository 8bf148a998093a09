/*
 * Both callbacks have empty default bodies, so implementers override only what they need.
 */
package app.ui

interface TimerListener {
    fun onTick() {}

    fun onDelay(remaining: Long) {}
}
