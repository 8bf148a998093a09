/*
 * Builds the SharePanelSetting for a video's share panel; every ShareItem in it shares the same
 * content generator and event params.
 */
package share.video

import com.pelneren.moss.business.share.impl.R
import com.pelneren.moss.common.util.ColorUtils
import share2.ImmutableShareEventParamsModel
import share2.ShareContentGenerator
import share2.ShareItem
import share2.SharePanelSetting
import share2.ShareType

/** Builds the share panel of a video: the system share sheet, then download, copy link and report. */
object ShareVideoHelper {
    fun createSharePanelSetting(
        showTitle: Boolean,
        contentGenerator: ShareContentGenerator,
        eventParamsModel: ImmutableShareEventParamsModel,
        shareContentType: String,
    ): SharePanelSetting {
        // Local helper that wraps each type in a ShareItem and keeps them in the given order in a
        // mutable list.
        fun items(vararg types: ShareType) = types.mapTo(mutableListOf()) { ShareItem(it, contentGenerator, eventParamsModel) }
        // When showTitle is false, the title is an empty string, not null.
        return SharePanelSetting(
            title = if (showTitle) ColorUtils.getString(R.string.share_title) else "",
            shareContentType = shareContentType,
            firstLineItems = items(ShareType.MORE),
            secondLineItems = items(ShareType.DOWN_LOAD, ShareType.COPY_LINK, ShareType.REPORT),
        )
    }
}
