/*
 * Holds the debug dialog's list, which already has a vertical LinearLayoutManager when the binding
 * is built, so the caller only needs to set an adapter. dialog is stored for callers; nothing here
 * reads it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.debug.MMDebugDialog
import com.pelneren.moss.business.setting.impl.R

/** Binding of layout debug_dialog: the list of debug rows. */
class DebugDialogBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * The layout manager takes the root's context, which exists as soon as the layout is inflated.
     */
    val recyclerView: RecyclerView = rootView.findViewById<RecyclerView>(R.id.debug_list)!!.apply {
        layoutManager = LinearLayoutManager(rootView.context)
    }

    var dialog: MMDebugDialog? = null

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = DebugDialogBinding(inflater.inflate(R.layout.debug_dialog, null, false))
    }
}
