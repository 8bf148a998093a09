/*
 * Receives the path string of each reported screenshot; the default does nothing.
 */
package app.ui

interface ScreenshotListener {
    fun onScreenshot(uri: String) {}
}
