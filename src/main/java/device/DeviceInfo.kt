package device

/** The server's reply to a device registration (POST /v1/api/user/device/register): the device's id, and 1 when the device is new. */
class DeviceInfo(val deviceID: String = "", val newDevice: Int = 0)
