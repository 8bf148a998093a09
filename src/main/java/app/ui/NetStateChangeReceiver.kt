/*
 * Turns system network callbacks for cellular and Wi-Fi networks into connected or disconnected
 * events and delivers them to registered listeners on the main thread. start registers this
 * singleton with ConnectivityManager. onAvailable reports connected at once. Validated capability
 * changes and losses re-check connectivity after a one-second delay before reporting.
 */
package app.ui

import app.AppContext
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.pelneren.moss.common.util.isNetworkAvailable
import com.pelneren.moss.common.util.isNetworkConnected
import app.common.util.MainHandler
import log.Logger

/**
 * Listen to network connectivity
 *
 */
object NetStateChangeReceiver : ConnectivityManager.NetworkCallback() {
    const val TAG = "NetStateChangeReceiver"

    /** Request covering cellular and Wi-Fi networks */
    private val networkRequest = NetworkRequest.Builder()
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .build()

    /**
     * Read only inside dispatchConnectionState's main-thread block. Null and duplicate listeners
     * are ignored when adding.
     */
    private val listeners = mutableListOf<NetStateListener>()

    override fun onAvailable(network: Network) {
        dispatchConnectionState(true)
        Logger.log(TAG) { "onAvailable:true" }
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        // Capability changes that are not validated produce no event.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            // After one second, it dispatches whatever isNetworkConnected says for this network at
            // that moment.
            MainHandler.handler.postDelayed({
                dispatchConnectionState(isNetworkConnected(AppContext.context, network))
                Logger.log(TAG) {
                    "onCapabilitiesChanged:" + isNetworkConnected(AppContext.context, network)
                }
            }, 1000L)
        }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        MainHandler.handler.postDelayed({
            // Reports overall availability at that moment rather than assuming a loss means
            // disconnected.
            dispatchConnectionState(isNetworkAvailable(AppContext.context))
            Logger.log(TAG) { "onLost:" + isNetworkAvailable(AppContext.context) }
        }, 1000L)
    }

    fun register(context: Context) {
        val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
        connectivityManager.registerNetworkCallback(networkRequest, this)
    }

    fun start(context: Context) {
        register(context)
    }

    fun stop(context: Context) {
    }

    /**
     * Each call yields one event even if the state has not changed, so listeners can receive
     * repeated connected events, for example from onAvailable followed by onCapabilitiesChanged.
     */
    fun dispatchConnectionState(isConnected: Boolean) {
        MainHandler.runOnMain {
            if (!isConnected) {
                listeners.forEach { it.onNetDisconnected() }
            } else {
                listeners.forEach { it.onNetConnected() }
            }
        }
    }

    fun addListener(listener: NetStateListener?) {
        if (listener == null) {
            return
        }

        // Membership uses equals, so adding the same listener twice keeps a single entry and it is
        // notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: NetStateListener?) {
        if (listener == null) {
            return
        }

        listeners.remove(listener)
    }
}
