package databinding

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import app.detail.videomore.DetailVideoDownloadDialog
import com.pelneren.moss.business.detail.impl.R

/**
 * The views of the download panel (layout detail_video_download_dialog): its title, the watermark
 * rules hint ([tvContent]), the two choices (with watermark; without, shown when the watermark may
 * be removed) marking the chosen one, and the download button. Set [dialog] before [viewModel].
 */
class DetailVideoDownloadBinding private constructor(private val rootView: View) : ViewBinding {
    val titleText: TextView = rootView.findViewById(R.id.download_title)!!
    val tvContent: TextView = rootView.findViewById(R.id.download_rules_hint)!!
    val withWatermark: TextView = rootView.findViewById(R.id.download_with_watermark)!!
    val withoutWatermark: TextView = rootView.findViewById(R.id.download_without_watermark)!!
    val downloadButton: TextView = rootView.findViewById(R.id.download_button)!!

    var dialog: DetailVideoDownloadDialog? = null
        set(value) {
            field = value
            value ?: return
            withWatermark.setOnClickListener { value.resetDownloadState() }
            withoutWatermark.setOnClickListener { value.onDownloadClicked() }
            downloadButton.setOnClickListener { value.onDownloadButtonClick() }
        }

    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            observe()
        }

    var viewModel: DetailVideoDownloadDialog.ViewModel? = null
        set(value) {
            field = value
            value ?: return
            titleText.text = value.buttonText
            tvContent.text = value.linkText
            withoutWatermark.visibility = if (value.hasWatermark && !value.isImage) View.VISIBLE else View.GONE
            observe()
        }

    /** Follows the view model's state once both it and the lifecycle owner are set. */
    private fun observe() {
        val value = viewModel ?: return
        val owner = lifecycleOwner ?: return
        value.downloadState.observe(owner) { state ->
                withWatermark.setTextColor(if (state == 0) CHOSEN else Color.DKGRAY)
                withoutWatermark.setTextColor(if (state == 1) CHOSEN else Color.DKGRAY)
            }
        // Kept observed, so the subscribe wall is known by the time the choice is tapped.
        value.vipStatus.observe(owner) {}
    }

    override fun getRoot(): View = rootView

    companion object {
        private val CHOSEN = Color.rgb(0x1F, 0x6F, 0xEB)

        fun bind(view: View): DetailVideoDownloadBinding = DetailVideoDownloadBinding(view)
    }
}
