package app.setting.provider

import android.os.Parcelable
import app.bean.VideoItem
import kotlinx.parcelize.Parcelize

/** What the report / feedback dialog is opened for. */
@Parcelize
data class ReportDialogArgs(val reportType: ReportType, val videoItem: VideoItem? = null) : Parcelable {
    enum class ReportType { REPORT, FEEDBACK }
}
