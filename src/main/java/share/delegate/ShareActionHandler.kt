package share.delegate

import androidx.fragment.app.FragmentActivity
import share2.ImageShareItem
import share2.ImmutableShareEventParamsModel
import share2.ShareItem

/** What the share panel does with a tapped target. */
interface ShareActionHandler {
    fun init(activity: FragmentActivity, shareResult: ImageShareItem.ImageShareContent?, exitFunc: () -> Unit)

    fun handleShare(item: ShareItem, shareContentType: String, immutableShareEventParamsModel: ImmutableShareEventParamsModel?)
}
