/*
 * Wraps one URL string in an ImageModel that uses the same string for all four sizes.
 */
package app.avatar

fun String.fromString() = ImageModel(avatarSmall = this, avatarMedium = this, avatarLarge = this, avatarOversize = this)
