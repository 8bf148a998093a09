/*
 * Both callbacks do nothing by default; implementers override only those they need.
 */
package app.ui

interface ViewListener {
    fun onVisibilityChanged(value: Int) {}

    fun onBackPressed() {}
}
