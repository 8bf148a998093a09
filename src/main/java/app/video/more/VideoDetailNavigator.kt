package app.video.more

import android.content.Context
import androidx.fragment.app.FragmentManager

/** Opens the video detail page, the template card popup and the video's more panel. */
interface VideoDetailNavigator {
    fun openVideoDetail(context: Context, args: VideoDetailArgs)

    fun showInfoDialog(info: VideoMoreInfo, onFinish: () -> Unit)

    fun openPanel(fragmentManager: FragmentManager, args: VideoMoreDialogArgs)
}
