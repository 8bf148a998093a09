package theme

/** How a page picks day or night: always night, always light, or as the app setting says. */
enum class ThemeMode {
    Night,
    Light,
    FollowAppSetting,
}
