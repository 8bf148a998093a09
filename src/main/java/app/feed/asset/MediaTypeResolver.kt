/*
 * Maps an integer code to the FolderScope All, Image or Video whose code matches, returning null
 * for null or unknown codes.
 */
package app.feed.asset

fun toMediaType(value: Int?): FolderScope? {
    val all = FolderScope.All
    val image = FolderScope.Image
    val video = FolderScope.Video

    return when (value) {
        all.code -> all
        image.code -> image
        video.code -> video
        else -> null
    }
}
