package monitor

/** Watches one WebView's page loads. */
interface WebMonitor {
    fun onPageStarted(url: String?) {}

    fun onPageFinished(url: String?) {}

    fun onReceivedError(url: String?, code: Int, description: String?) {}
}
