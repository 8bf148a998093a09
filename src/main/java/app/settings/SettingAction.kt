package app.settings

/** User actions the settings service counts (for prompts such as the rating dialog). */
enum class SettingAction { Download, Create, Purchase, Post, Like }
