/*
 * Holds one image's URL with an optional, mutable page title.
 */
package app.imagepreview

data class ImageBean(
    val url: String,
    var pageTitle: String? = null
)
