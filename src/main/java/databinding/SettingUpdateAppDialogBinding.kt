/*
 * Looks up the update dialog's views once from an inflated root. It holds no behaviour, so the
 * caller sets texts, progress and button clicks.
 */
package databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.common.uikit.widget.CommonButton

/** Binding of layout setting_update_app_dialog: title, description, progress and the two buttons. */
class SettingUpdateAppDialogBinding private constructor(private val rootView: View) : ViewBinding {

    val settingUpdateTitleTv: TextView = rootView.findViewById<TextView>(R.id.setting_update_title_tv)!!
    val settingUpdateContentTv: TextView = rootView.findViewById<TextView>(R.id.setting_update_content_tv)!!
    val settingUpdatePb: ProgressBar = rootView.findViewById<ProgressBar>(R.id.setting_update_pb)!!
    /**
     * Each lookup is typed, so a view with one of these ids but another class throws
     * ClassCastException when the binding is built. A missing id throws through the forced
     * non-null.
     */
    val settingUpdateOkTv: CommonButton = rootView.findViewById<CommonButton>(R.id.setting_update_ok_tv)!!
    val settingUpdateCancelTv: CommonButton = rootView.findViewById<CommonButton>(R.id.setting_update_cancel_tv)!!

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View) = SettingUpdateAppDialogBinding(view)
    }
}
