package home.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.home.impl.R

/** Binding of layout fragment_assets: the container the "mine" web page goes into. */
class FragmentAssetsBinding private constructor(private val rootView: View) : ViewBinding {

    val content: FrameLayout = rootView.findViewById<FrameLayout>(R.id.content)!!

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): FragmentAssetsBinding = FragmentAssetsBinding(view)
    }
}
