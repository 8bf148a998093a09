package device

/** The server's reply to a device registration (POST /v1/api/user/device/register); no caller reads its fields yet. */
class DeviceInfo
