package network

import okhttp3.Interceptor

/**
 * An OkHttp interceptor that a part of the app hands to [network.manager.NetworkManager]'s client
 * (the settings service's interceptor, the update check, the request log, the token header).
 */
interface Configurable : Interceptor
