/*
 * Stand-in for the remote-config framework's default-value provider contract (the framework itself
 * cannot be had): gives a setting's value while the server sends none.
 */
package defaults

interface DefaultProvider<T> {
    fun provide(): T
}
