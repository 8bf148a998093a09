package detail.status

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.generation.ProcessingStatus
import args.readArgument
import com.pelneren.moss.business.detail.impl.R
import kotlinx.parcelize.Parcelize
import status.toProcessingStatus

/** Shown over the detail page while its video is not ready: whether it is generating, queued or failed. */
class DetailCreateStatusFragment : Fragment(R.layout.detail_item_create_status_fragment) {

    /** [rawStatus]: the video's current processing state level. */
    @Parcelize
    data class Args(val rawStatus: Int?) : Parcelable

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val status = requireArguments().readArgument<Args>()?.rawStatus.toProcessingStatus()
        view.requireViewById<TextView>(R.id.detail_create_status_text).setText(
            when (status) {
                is ProcessingStatus.GeneratingState -> R.string.feed_status_generating
                is ProcessingStatus.Failure -> R.string.image_preview_status_two
                else -> R.string.feed_status_queued
            }
        )
    }
}
