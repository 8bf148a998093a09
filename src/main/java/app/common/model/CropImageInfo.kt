package app.common.model

/** An uploaded image: its file id on the server and its address. */
data class CropImageInfo(
    val fileId: String? = null,
    val imageUrl: String? = null,
)
