package fragment.params

import android.os.Parcelable
import androidx.fragment.app.Fragment
import app.ui.ViewModelHost

class FragmentEventParams<T> : ViewModelHost<T> {

    private var cachedParams: T? = null

    lateinit var fragment: Fragment

    /**
     * Must run before getParams can return anything; until then it returns null.
     */
    override fun attachFragment(fragment: Fragment) {
        this@FragmentEventParams.fragment = fragment
    }

    override fun pageName(): String = ""
    override fun eventParams(): Map<String, Any> = mutableMapOf()

    override fun eventModel(): T? {
        // Not bound to a fragment yet
        if (!::fragment.isInitialized) return null
        // Arguments are read only until a non-null value is found. A null result is not cached, so
        // the next call tries again.
        if (cachedParams == null) {
            cachedParams = fragment.arguments?.getParcelable<Parcelable>("\$inspo_event_params_model_key") as? T
        }
        return cachedParams
    }
}
