package settingpage

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.AppContext
import app.paging.BaseFragment
import com.pelneren.moss.business.setting.impl.R

/** The about page (opened from the settings page): the app's name and version. */
class AboutFragment : BaseFragment() {

    override val pageName: String
        get() = "about_page"

    override fun getLayoutId(): Int = R.layout.fragment_about

    override fun createBinding(view: View): ViewBinding {
        view.findViewById<TextView>(R.id.about_version)?.text = getString(R.string.about_version, AppContext.info.versionName())
        return ViewBinding { view }
    }
}
