package app.dialog

/** How a [BottomInfoDialog] lays out its data: image in the middle, image on top, or text only. */
enum class BottomInfoStyle {
    IMG_MIDDLE, IMG_TOP, ONLY_TEXT
}
