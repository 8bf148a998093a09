package app.dns

import java.net.InetAddress

/**
 * Extension functions for InetAddress.
 */

/**
 * Checks if this InetAddress is marked as configured.
 *
 * @return true if configured, false otherwise
 */
fun InetAddress.isConfigured(): Boolean {
    // Delegates to the shared tracker, so the result follows its eviction.
    return InetAddressTracker.isConfigured(this)
}

/**
 * Checks if this InetAddress is not marked as configured.
 *
 * @return true if not configured, false otherwise
 */
fun InetAddress.isNotConfigured(): Boolean {
    // Exact negation of isConfigured.
    return InetAddressTracker.isNotConfigured(this)
}
