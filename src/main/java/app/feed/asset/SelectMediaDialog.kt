/*
 * Shows a full-screen dialog that hosts an asset grid in select-dialog mode, optionally narrowed
 * by a filter. show() puts the folder id and filter into the arguments and keeps the callback in a
 * field. onViewCreated adds the grid once, and Add reads the grid's selection back through
 * childFragmentManager, sends it to the folder and calls the callback only when that succeeds.
 */
package app.feed.asset

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.feed.args.FeedMode
import com.pelneren.moss.business.feed.impl.R
import com.pelneren.moss.common.util.ErrorHandler
import kotlinx.coroutines.launch
import videofeed.FeedParams

/**
 * The folder page's media picker: the user's library as a grid in selection mode; Add puts the
 * picked videos into the folder, then tells the folder page.
 */
class SelectMediaDialog : DialogFragment() {

    /**
     * Set only by show() and invoked only after a successful add, just before the dialog
     * dismisses.
     */
    private var onAdded: (() -> Unit)? = null

    override fun getTheme(): Int = R.style.BaseDialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.select_media_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a restore the child fragment manager brings the grid back itself, so adding it
        // again would stack a second grid.
        if (savedInstanceState == null) {
            // getInt gives 0 for a missing key, so the containsKey check turns an absent filter
            // into null rather than 0.
            val filter = arguments?.getInt(FILTER_KEY)?.takeIf { arguments?.containsKey(FILTER_KEY) == true }
            childFragmentManager.beginTransaction()
                .replace(R.id.select_media_container, AssetFeedFragment.create(FeedParams(feedType = FeedMode.SelectDialog.value, filterType = filter)))
                .commit()
        }
        view.findViewById<View>(R.id.tv_add_selected)!!.setOnClickListener { addSelected() }
    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart, so the dialog is stretched to fill the screen here.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun addSelected() {
        val grid = childFragmentManager.fragments.filterIsInstance<AssetFeedFragment>().firstOrNull() ?: return
        // With no grid or an empty selection, the method returns without sending a request.
        val ids = grid.viewModel.getSelectedVideoIds().takeIf { it.isNotEmpty() } ?: return
        lifecycleScope.launch {
            val result = AssetRepository.addVideoToFolder(requireArguments().getString(DIR_ID_KEY).orEmpty(), ids)
            if (result.isSuccess) {
                onAdded?.invoke()
                // The request can finish after the state is saved, when a plain dismiss would
                // throw.
                dismissAllowingStateLoss()
            } else {
                ErrorHandler.handle(result)
            }
        }
    }

    companion object {
        const val TAG = "SelectMediaDialog"
        private const val DIR_ID_KEY = "dir_id"
        private const val FILTER_KEY = "filter"

        fun show(fm: FragmentManager, dirId: String, filter: Int?, onAdded: () -> Unit) {
            // A show committed after the state is saved would throw, so the dialog is silently not
            // shown then.
            if (fm.isStateSaved || fm.isDestroyed) return
            SelectMediaDialog().apply {
                arguments = bundleOf(DIR_ID_KEY to dirId).apply { if (filter != null) putInt(FILTER_KEY, filter) }
                this.onAdded = onAdded
            }.show(fm, TAG)
        }
    }
}
