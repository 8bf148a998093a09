package model

/** Which of the user's pictures a history tab lists: those uploaded, or those of the user's creations. */
enum class HistoryTab {
    UPLOADED,
    CREATION,
}
