/*
 * Wraps a single enabled flag, which is false when not given.
 */
package app.subscribe

class EnabledFlag(val enabled: Boolean = false)
