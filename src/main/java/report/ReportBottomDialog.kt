/*
 * Shows a bottom sheet where the user picks options from issue groups set in the app settings,
 * types optional text and sends a report or feedback. show() stores ReportDialogArgs in the
 * fragment arguments, and createFactory reads them back to build ReportViewModel, so the dialog
 * must be opened through show(). The view model wraps each group in a ContentItem whose
 * OptionItems hold LiveData checked flags. onViewCreated inflates one view per group and per
 * option and sends clicks to onOptionClicked. onSubmitClick sends the selected ids and the text
 * through ReportRepository and dismisses on success.
 */
package report

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import settingbean.FeedbackMapBean
import settingbean.FeedbackOptionBean
import bundle.BundleArgs
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.createLengthFilters
import com.pelneren.moss.common.util.getString
import com.pelneren.moss.common.util.showToast
import databinding.ContentItemBinding
import databinding.OptionItemBinding
import databinding.ReportBottomDialogBinding
import ui.dialog.BaseBottomSheetDialogFragment
import coroutine.AppDispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import service.ServiceLocator
import app.setting.provider.ReportDialogArgs
import network.result.isSuccess
import app.settings.AppSettingService
import app.paging.StateViewModel

class ReportBottomDialog : BaseBottomSheetDialogFragment() {

    companion object {
        /**
         * The args go into a Bundle rather than a constructor, so the fragment can be recreated
         * from its arguments.
         */
        fun show(fragmentManager: FragmentManager, reportDialogArgs: ReportDialogArgs) {
            ReportBottomDialog().also {
                it.arguments = Bundle().also { bundle ->
                    BundleArgs.put(bundle, reportDialogArgs)
                }
            }.show(fragmentManager, "ReportBottomDialog")
        }
    }

    class ReportViewModel(val args: ReportDialogArgs) : StateViewModel() {
        val reportType = args.reportType
        val input = MutableLiveData("")
        // 输入最大长度
        val maxLength = 500
        /**
         * Recomputed on every input change, for example "hello" gives "5/500".
         */
        val inputCount = input.map { formatCount(it) }
        val hintText = if (reportType == ReportDialogArgs.ReportType.REPORT) getString(R.string.report_input_hint) else getString(R.string.feedback_input_hint)
        val submitting = MutableLiveData(false)
        /**
         * Read once when the view model is built, so later changes to the settings do not affect a
         * dialog that is already open.
         */
        val issues =
            if (reportType == ReportDialogArgs.ReportType.REPORT) {
                ServiceLocator.get(AppSettingService::class.java).setting.feedbackIssuesBean.reportIssues
            } else {
                ServiceLocator.get(AppSettingService::class.java).setting.feedbackIssuesBean.feedbackIssues
            }
        val items = issues.map { ContentItem(it) }

        private fun formatCount(s: String): String {
            return "${s.length}/$maxLength"
        }

        /**
         * Runs on the IO dispatcher and collects the selected ids of all groups into one flat list
         * in group order. A missing video item or agent info becomes an empty title, and null
         * input becomes empty text.
         */
        suspend fun submit(): Boolean {
            val result = withContext(AppDispatchers.io()) {
                val feedbackTypes = items.map { it.getSelectedIds() }.flatten()
                val agInfo = args.videoItem?.agentInfo?.title ?: ""
                val feedbackContent = input.value ?: ""
                ReportRepository.submitReport(feedbackTypes, agInfo, feedbackContent)
            }
            return result.isSuccess()
        }

        class ViewModelFactory(private val args: ReportDialogArgs) : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Unchecked cast: whatever class is requested, a ReportViewModel is returned.
                return ReportViewModel(args) as T
            }
        }
    }

    class ContentItem(val feedbackMapBean: FeedbackMapBean) {
        val title = feedbackMapBean.title
        val items: List<OptionItem> = feedbackMapBean.options.map { OptionItem(it) }

        class OptionItem(val bean: FeedbackOptionBean) {
            val text = bean.text
            val checked = MutableLiveData(false)
        }

        /**
         * A null checked value counts as unchecked.
         */
        fun getSelectedIds() = items.filter { it.checked.value == true }.map { it.bean.id }
    }

    override val viewModel: ReportViewModel by viewModels { createFactory() }

    override val layoutResId: Int = R.layout.report_bottom_dialog

    override fun getTheme(): Int {
        return R.style.ReportBottomDialogTheme
    }

    /**
     * binding must exist, so this may only run after the view is bound, which is where the lazy
     * field below is first read.
     */
    private fun createInputFilters(): Array<InputFilter> {
        // Only the first filter that createLengthFilters returns (the length limit) is kept.
        return arrayOf(createLengthFilters(binding?.reportInput!!, viewModel.maxLength)[0])
    }

    private val inputFilters by lazy { createInputFilters() }

    private fun createFactory(): ViewModelProvider.Factory {
        // Throws if the dialog was created without the arguments that show() stores.
        val args: ReportDialogArgs? = arguments?.let { BundleArgs.get(it) }
        return ReportViewModel.ViewModelFactory(args!!)
    }

    private fun onOptionClicked(item: ContentItem, option: ContentItem.OptionItem, view: View) {
        // In report mode only one option of an item can be selected
        if (viewModel.reportType == ReportDialogArgs.ReportType.REPORT) {
            for (itemOption in item.items) {
                itemOption.checked.value = false
            }
            option.checked.value = true
        } else {
            // In feedback mode each click flips only this option, so several options in a group
            // can be checked.
            option.checked.value = option.checked.value != true
        }
        viewModel.submitting.value = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let {
            it.reportInput.filters = inputFilters
            // Option views get viewLifecycleOwner so their bindings follow changes to checked.
            // Views are inflated without a parent, so their layout params are supplied when they
            // are added.
            for (contentItem in viewModel.items) {
                val itemBinding = ContentItemBinding.inflate(LayoutInflater.from(requireContext()))
                itemBinding.item = contentItem
                for (optionItem in contentItem.items) {
                    val optionBinding = OptionItemBinding.inflate(LayoutInflater.from(requireContext()))
                    optionBinding.option = optionItem
                    optionBinding.lifecycleOwner = viewLifecycleOwner
                    optionBinding.root.setOnClickListener { v ->
                        onOptionClicked(contentItem, optionItem, v)
                    }
                    itemBinding.optionContainer.addView(optionBinding.root, MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT))
                }
                it.contentContainer.addView(itemBinding.root, MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT))
            }
        }
    }

    override val binding: ReportBottomDialogBinding?
        get() = super.binding as? ReportBottomDialogBinding

    /**
     * Gives the layout the view model and this dialog as presenter, and ties LiveData updates to
     * the view lifecycle.
     */
    override fun createBinding(view: View): ReportBottomDialogBinding {
        return ReportBottomDialogBinding.bind(view).also {
            it.viewModel = viewModel
            it.presenter = this
            it.lifecycleOwner = this.viewLifecycleOwner
        }
    }

    fun dismissDialog() {
        FragmentUtils.dismissSafely(this)
    }

    fun onSubmitClick() {
        // Launched in the fragment lifecycle scope, so it is cancelled if the fragment is
        // destroyed. On failure there is no message and the dialog stays open.
        lifecycleScope.launch {
            val success = viewModel.submit()
            if (success) {
                showToast(R.string.report_submit_success)
                FragmentUtils.dismissSafely(this@ReportBottomDialog)
            }
        }
    }
}
