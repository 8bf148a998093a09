package app.common.model

/** An uploaded image: its file id on the server and its address. */
data class CropImageInfo(
    val fileId: String? = null,
    val imageUrl: String? = null,
) {
    /** The file id and the address, as the crop page and the subject sheet read them. */
    val text: String? get() = fileId
    val url: String? get() = imageUrl
    val key: String? get() = fileId
}
