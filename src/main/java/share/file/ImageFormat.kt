package share.file

/** The formats a shared or saved picture is written in: its file extension and MIME type. */
enum class ImageFormat(val extension: String, val mimeType: String) {
    JPG("jpg", "image/jpeg"),
    PNG("png", "image/png"),
}
