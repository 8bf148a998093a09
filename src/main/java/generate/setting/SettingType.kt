package generate.setting

/** The generation settings of the settings panel, with the upgrade entry each one opens. */
enum class SettingType(val entryType: String) {
    RESOLUTION("resolution"),
    DURATION("duration"),
    SPEED("speed"),
}
