package creator.bean

/** The first subject the subject detection found, if any. */
data class FaceDetectResult(
    val faceId: String?,
)
