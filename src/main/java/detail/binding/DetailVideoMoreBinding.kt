package detail.binding

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.detail.videomore.DetailVideoMoreDialog
import com.pelneren.moss.business.detail.impl.R

/**
 * The views of the more panel (layout dialog_detail_video_more): its title, the row of actions, use
 * as animate and as subject (shown for an image), the download buttons (shown when the video can be
 * downloaded), the post page (for one's own videos),
 * copy link, report and close, each
 * calling the dialog. Set [dialog] before [viewModel].
 */
class DetailVideoMoreBinding private constructor(private val rootView: View) : ViewBinding {
    val titleText: TextView = rootView.findViewById(R.id.more_title)!!
    val actionList: RecyclerView = rootView.findViewById(R.id.more_actions)!!
    private val useAsAnimate: View = rootView.findViewById(R.id.more_use_as_animate)!!
    private val useAsSubject: View = rootView.findViewById(R.id.more_use_as_subject)!!
    val downloadWithWatermark: View = rootView.findViewById(R.id.more_download_with_watermark)!!
    val downloadWithoutWatermark: View = rootView.findViewById(R.id.more_download_without_watermark)!!
    val openPost: View = rootView.findViewById(R.id.more_open_post)!!
    private val copyLink: View = rootView.findViewById(R.id.more_copy_link)!!
    private val report: View = rootView.findViewById(R.id.more_report)!!
    private val close: View = rootView.findViewById(R.id.more_close)!!

    var dialog: DetailVideoMoreDialog? = null
        set(value) {
            field = value
            value ?: return
            useAsAnimate.setOnClickListener { value.onUseAsAnimateClick() }
            useAsSubject.setOnClickListener { value.onUseAsS2vClick() }
            downloadWithWatermark.setOnClickListener { value.onDownloadWithWatermarkClick() }
            downloadWithoutWatermark.setOnClickListener { value.onDownloadWithoutWatermarkClick() }
            openPost.setOnClickListener { value.onOpenPost() }
            copyLink.setOnClickListener { value.onCopyLinkClick() }
            report.setOnClickListener { value.onReportClick() }
            close.setOnClickListener { value.onCloseClick() }
        }

    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            // Kept observed, so the subscribe wall is known by the time a download is tapped.
            value?.let { owner -> viewModel?.showSubscribeWall?.observe(owner) {} }
        }

    var viewModel: DetailVideoMoreDialog.DetailVideoMoreDialogViewModel? = null
        set(value) {
            field = value
            value ?: return
            titleText.text = value.title
            useAsAnimate.visibility = if (value.isImage) View.VISIBLE else View.GONE
            useAsSubject.visibility = useAsAnimate.visibility
            val visibility = if (value.showDownload) View.VISIBLE else View.GONE
            downloadWithWatermark.visibility = visibility
            downloadWithoutWatermark.visibility = visibility
            openPost.visibility = if (value.showOpenPost) View.VISIBLE else View.GONE
            dialog?.let { dialog ->
                actionList.layoutManager = LinearLayoutManager(rootView.context, RecyclerView.HORIZONTAL, false)
                actionList.adapter = dialog.actionAdapter.apply { items = value.actionItems }
            }
            lifecycleOwner?.let { owner -> value.showSubscribeWall.observe(owner) {} }
        }

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): DetailVideoMoreBinding = DetailVideoMoreBinding(view)
    }
}
