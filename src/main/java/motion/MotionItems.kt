package motion

/** The preview media of a camera motion: a video, its first frame and an optional third asset. */
data class MotionMedia(val videoUrl: String = "", val frameUrl: String = "", val thirdUrl: String? = null)

data class MotionItem(val type: String = "", val id: String = "", val label: String = "", val media: MotionMedia = MotionMedia())

/** A group of free camera motions (Truck, Pan, Push ...). */
data class CreateFreeMotionItem(val title: String = "", val items: List<MotionItem> = emptyList())

data class MotionOption(val type: String = "", val id: String = "", val label: String = "")

/** A camera motion template with the motions it combines. */
data class CreateMotionTemplateItem(
    val key: String = "",
    val label: String = "",
    val media: MotionMedia = MotionMedia(),
    val options: List<MotionOption> = emptyList()
)
