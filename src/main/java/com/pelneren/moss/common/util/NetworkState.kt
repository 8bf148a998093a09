/*
 * Two connectivity checks: the first asks whether the active network is connected, the second
 * whether a given network offers internet capability. Both return false when no
 * ConnectivityManager is available.
 */
package com.pelneren.moss.common.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/** Whether any network is connected now. */
fun isNetworkAvailable(context: Context): Boolean {
    val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
    @Suppress("DEPRECATION")
    return manager.activeNetworkInfo?.isConnected == true
}

/** Whether [network] is up and reaches the internet. */
fun isNetworkConnected(context: Context, network: Network): Boolean {
    val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
    // A network unknown to the manager has null capabilities, so the check gives false.
    return manager.getNetworkCapabilities(network)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
}
