/*
 * Ties the report sheet to its view model and presenter. Edits in the input are copied into the
 * view model's input value. Once both the view model and the lifecycle owner are set, the counter
 * and the submit button's enabled state follow the view model. Close and submit taps go to the
 * presenter.
 */
package databinding

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.setting.impl.R
import report.ReportBottomDialog

/**
 * Binding of layout report_bottom_dialog: the input (two-way with the view model's input, its hint
 * and counter), the issue groups' container, close and submit (enabled once an option is chosen).
 */
class ReportBottomDialogBinding private constructor(private val rootView: View) : ViewBinding {

    val reportInput: EditText = rootView.findViewById<EditText>(R.id.report_input)!!
    val contentContainer: ViewGroup = rootView.findViewById<ViewGroup>(R.id.content_container)!!
    val reportInputCount: TextView = rootView.findViewById<TextView>(R.id.report_input_count)!!
    val reportSubmit: View = rootView.findViewById<View>(R.id.report_submit)!!

    var viewModel: ReportBottomDialog.ReportViewModel? = null
        set(value) {
            field = value
            // A null view model clears the hint.
            reportInput.hint = value?.hintText
            observe()
        }

    var presenter: ReportBottomDialog? = null
        set(value) {
            field = value
            // The close button is found with a null-safe lookup, and both listeners read the
            // presenter they captured. A null presenter still sets them, but taps then do nothing.
            rootView.findViewById<View>(R.id.report_close)?.setOnClickListener { value?.dismissDialog() }
            reportSubmit.setOnClickListener { value?.onSubmitClick() }
        }

    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            observe()
        }

    init {
        // Before a view model is set, edits are dropped. Afterwards input is written only when its
        // value differs from the text, so an equal value does not notify input's observers again.
        reportInput.doAfterTextChanged { text -> viewModel?.input?.let { if (it.value != text.toString()) it.value = text.toString() } }
    }

    override fun getRoot(): View = rootView

    /**
     * Both the owner and the view model are needed; each successful call adds one observer to each
     * live value.
     */
    private fun observe() {
        val owner = lifecycleOwner ?: return
        val model = viewModel ?: return
        model.inputCount.observe(owner) { reportInputCount.text = it }
        // Only true enables submit; false and null disable it.
        model.submitting.observe(owner) { reportSubmit.isEnabled = it == true }
    }

    companion object {
        fun bind(view: View) = ReportBottomDialogBinding(view)
    }
}
