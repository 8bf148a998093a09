/*
 * Builds the feedback form directly on its view: two grids, two length-limited inputs, three
 * counters and a submit button, all wired to FeedbackViewModel in createBinding. The inputs only
 * write into the model's LiveData. Lists, counters and submit state are observed back on the view
 * lifecycle, so they stop when the view is destroyed.
 */
package feedback

import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.paging.BaseFragment
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.business.setting.impl.ui.feedback.SettingFeedbackActivity
import com.pelneren.moss.common.util.showToast
import util.notifyChanged

/**
 * The feedback page that SettingFeedbackActivity hosts (the first commit names it and does not
 * declare it): the options to choose from, the description, up to four pictures and a contact, sent
 * by [FeedbackViewModel]; the submit button follows its canSubmit (a description and a chosen option).
 */
class EmptyMessage : BaseFragment() {

    override val viewModel: FeedbackViewModel by viewModels {
        // The model is built from the activity's intent extra, or from a default ParcelableInt
        // when the extra is absent.
        FeedbackViewModel.Factory(requireActivity().intent.getParcelableExtra(SettingFeedbackActivity.ARGS_KEY) ?: ParcelableInt())
    }

    /**
     * A cancelled pick returns null and adds nothing.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.addImage(it) }
    }

    override val pageName: String
        get() = "feedback_page"

    override fun getLayoutId(): Int = R.layout.fragment_feedback

    override fun createBinding(view: View): ViewBinding {
        val options = MultiTypeAdapter()
        options.register(ClickableItemBinder.ClickableItem::class.java, ClickableItemBinder { item ->
            item.expanded.value = item.expanded.value != true
            viewModel.feedbackOptions.notifyChanged()
        })
        view.list(R.id.feedback_options, 3, options, viewModel.feedbackOptions)
        val images = MultiTypeAdapter()
        // A tap on an item whose selected is true opens the image picker; the second callback
        // removes an image.
        images.register(SettingItemBinder.SettingItem::class.java, SettingItemBinder({ if (it.selected) pickImage.launch("image/*") }, viewModel::removeImage))
        view.list(R.id.feedback_images, 4, images, viewModel.images)
        view.input(R.id.feedback_description, FeedbackViewModel.MAX_DESC_LENGTH, viewModel.description)
        view.input(R.id.feedback_contact, FeedbackViewModel.MAX_CONTACT_LENGTH, viewModel.contact)
        view.text(R.id.feedback_description_count, viewModel.descriptionCount)
        view.text(R.id.feedback_contact_count, viewModel.contactCount)
        view.text(R.id.feedback_image_count, viewModel.imageCount)
        val submit = view.findViewById<View>(R.id.feedback_submit)!!
        // Submit is enabled only while canSubmit is true; null counts as false.
        viewModel.canSubmit.observe(viewLifecycleOwner) { submit.isEnabled = it == true }
        submit.setOnClickListener {
            viewModel.submit {
                showToast(R.string.feedback_submitted)
                // The activity may be null by then, and the finish call is then skipped.
                activity?.finish()
            }
        }
        return ViewBinding { view }
    }

    private fun View.list(id: Int, spans: Int, adapter: MultiTypeAdapter, data: LiveData<out List<Any>>) {
        findViewById<RecyclerView>(id)!!.apply {
            layoutManager = GridLayoutManager(context, spans)
            this.adapter = adapter
        }
        data.observe(viewLifecycleOwner) {
            // Each emission is copied into a new list, and the whole grid is redrawn.
            adapter.items = it.toList()
            adapter.notifyDataSetChanged()
        }
    }

    private fun View.input(id: Int, maxLength: Int, data: MutableLiveData<String>) {
        findViewById<EditText>(id)!!.apply {
            filters = arrayOf(InputFilter.LengthFilter(maxLength))
            // One way only: typing writes the text, storing null as empty, and nothing writes the
            // field back from the model.
            doAfterTextChanged { data.value = it?.toString().orEmpty() }
        }
    }

    private fun View.text(id: Int, data: LiveData<String>) {
        val view = findViewById<TextView>(id)!!
        data.observe(viewLifecycleOwner) { view.text = it }
    }
}
