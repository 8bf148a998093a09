package deeplink

/** The launch a relink or attribution fetch is made for. */
enum class LaunchType {
    AppActive
}
