package feed.binding

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.feed.impl.R
import feed.asset.folder.FolderEditDialog

/**
 * Binding of layout folder_edit_dialog: the title and the name counter follow the view model, the
 * name field writes its text back to the model's name (and shows it first), save calls the dialog.
 */
class FolderEditDialogBinding private constructor(private val rootView: View) : ViewBinding {

    val tvTitle: TextView = rootView.findViewById<TextView>(R.id.tv_title)!!
    val etName: EditText = rootView.findViewById<EditText>(R.id.et_name)!!
    val tvCounter: TextView = rootView.findViewById<TextView>(R.id.tv_counter)!!
    val tvSave: TextView = rootView.findViewById<TextView>(R.id.tv_save)!!

    private var viewModel: FolderEditDialog.FolderEditViewModel? = null
    private var lifecycleOwner: LifecycleOwner? = null

    override fun getRoot(): View = rootView

    fun setViewModel(viewModel: FolderEditDialog.FolderEditViewModel) {
        this.viewModel = viewModel
        tvTitle.text = viewModel.title
        etName.setText(viewModel.nameState.value)
        etName.doAfterTextChanged { viewModel.nameState.value = it?.toString() }
        observe()
    }

    fun setFragment(fragment: FolderEditDialog) {
        // Applied after the dialog holds this binding (as a data binding's pending bindings
        // would be): the dialog builds its filters from the binding's name field.
        rootView.post { etName.filters = fragment.filters }
        tvSave.setOnClickListener { fragment.bindSaveAction() }
    }

    fun setLifecycleOwner(owner: LifecycleOwner) {
        lifecycleOwner = owner
        observe()
    }

    private fun observe() {
        val model = viewModel ?: return
        val owner = lifecycleOwner ?: return
        model.counterText.observe(owner) { tvCounter.text = it }
    }

    companion object {
        fun bind(view: View): FolderEditDialogBinding = FolderEditDialogBinding(view)
    }
}
