/*
 * Wraps the folder dialog layout: it exposes the list container and sends the new-folder button to
 * the dialog's showCreateFolderDialog.
 */
package feed.binding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.feed.impl.R
import feed.asset.folder.FolderListDialog

/** Binding of layout folder_dialog: the new-folder button and the folder list's container. */
class FolderDialogBinding private constructor(private val rootView: View) : ViewBinding {

    val tvNewFolder: TextView = rootView.findViewById<TextView>(R.id.tv_new_folder)!!
    val listContainer: FrameLayout = rootView.findViewById<FrameLayout>(R.id.folderListContainer)!!

    var fragment: FolderListDialog? = null
        set(value) {
            field = value
            // The listener holds the dialog given here, so a null dialog makes the button do
            // nothing.
            tvNewFolder.setOnClickListener { value?.showCreateFolderDialog() }
        }

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): FolderDialogBinding = FolderDialogBinding(view)
    }
}
