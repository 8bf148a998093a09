package report

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import app.bean.VideoItem
import app.paging.BaseFragment
import app.setting.provider.ReportDialogArgs
import com.pelneren.moss.business.setting.impl.R
import extras.IntentUtils

/**
 * The page ReportActivity hosts for a video (the first commit names it and does not declare it):
 * it opens the report sheet for the video its arguments carry, and the page closes with the sheet.
 */
class ReportFragment : BaseFragment() {

    override val pageName: String
        get() = "report_page"

    override fun getLayoutId(): Int = R.layout.fragment_report

    override fun createBinding(view: View): ViewBinding {
        childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: androidx.fragment.app.Fragment) {
                if (f is DialogFragment && activity?.isChangingConfigurations == false) activity?.finish()
            }
        }, false)
        if (childFragmentManager.findFragmentByTag("ReportBottomDialog") == null) {
            val ref = IntentUtils.getVideoRef(arguments)
            ReportBottomDialog.show(childFragmentManager, ReportDialogArgs(ReportDialogArgs.ReportType.REPORT, ref?.let { VideoItem(videoId = it.videoId) }))
        }
        return ViewBinding { view }
    }
}
