package app.ui

/** Told by NetStateChangeReceiver, on the main thread, when the device gets or loses its network. */
interface NetStateListener {
    fun onNetConnected()

    fun onNetDisconnected()
}
