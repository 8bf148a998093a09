/*
 * Parcelable share model carrying a link with its title, description and optional thumbnail and
 * copy text, plus a helper that shortens origin names.
 */
package share2

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class ShareLinkContent(
    override val shareType: ShareType,
    val content: LinkContent,
    override val eventParamsModel: ImmutableShareEventParamsModel)
    : ShareModel(shareType, eventParamsModel) {

    @Parcelize
    data class LinkContent(
        val link: String,
        val title: String,
        val description: String,
        val thumbnailUrl: String?,
        val copyUrlContent: String?) : Parcelable


    companion object {
        val linkType = "link"

        /**
         * Names over 6 characters keep their first 6 plus "...", so "abcdefgh" becomes
         * "abcdef..."; names of 6 or fewer return unchanged.
         */
        fun abbreviateOriginName(originName: String): String = if (originName.length > 6) {
            val originLength = 6
            originName.substring(0, originLength) + "..."
        } else {
            originName
        }
    }
}
