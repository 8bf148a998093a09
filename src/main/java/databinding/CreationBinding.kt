package databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R

/** A history tab of the image sheet: its picture grid ([recyclerView]) inside [contentLayout]. */
class CreationBinding private constructor(private val root: View) : ViewBinding {
    val contentLayout: View = root.findViewById(R.id.history_content)!!
    val recyclerView: RecyclerView = root.findViewById(R.id.q7)!!

    override fun getRoot(): View = root

    companion object {
        fun bind(view: View) = CreationBinding(view)
    }
}
