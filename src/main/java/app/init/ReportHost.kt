package app.init

import network.manager.NetworkManager

/** Where the app's report service lives: the app's own server, whose address is a setting. */
internal object ReportHost {
    fun primaryHost(): String = NetworkManager.domain

    /** There is one server address; the backup is the same host. */
    fun backupHost(): String = NetworkManager.domain
}
