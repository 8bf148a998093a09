/*
 * Stand-in for the device identity record of the in-house diagnostic-log SDK ("Blackbox"), which
 * cannot be had here: the device id its logs are filed under.
 */
package deviceid

data class DeviceIdInfo(val deviceId: String)
