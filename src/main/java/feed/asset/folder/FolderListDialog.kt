/*
 * Shows a bottom sheet of the user's folders and adds the videos passed in its arguments to the
 * folder the user picks. The companion's show() fetches the folder list first, waiting at most one
 * second, and stores the result in AssetRepository.cache. onViewCreated then sizes the list
 * container from that cache before FolderListFragment loads. As the fragment's adapter changes,
 * the container is resized again. A folder click reports an event, calls
 * AssetRepository.addVideoToFolder and, on success, shows a toast, calls the listener and
 * dismisses.
 */
package feed.asset.folder

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.analytics.Event
import app.bean.FolderInfo
import app.common.util.dp
import app.coroutine.appCoroutineContext
import feed.delegate.FolderListFragment
import feed.delegate.FolderListType
import app.feed.asset.AssetRepository
import app.feed.asset.FolderScope
import feed.binding.FolderDialogBinding
import ui.dialog.BaseBottomSheetDialogFragment
import com.pelneren.moss.business.feed.impl.R as FeedR
import com.pelneren.moss.common.util.ErrorHandler
import com.pelneren.moss.common.util.dismissSafely
import com.pelneren.moss.common.util.isAlive
import com.pelneren.moss.common.util.showToast
import com.pelneren.moss.common.util.tryOrNull
import com.pelneren.moss.common.util.updateHeight
import com.pelneren.moss.common.util.whenViewCreated
import network.result.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import videofeed.VideoListArgs

class FolderListDialog : BaseBottomSheetDialogFragment() {

    companion object {
        /**
         * The scope is created here and not tied to any lifecycle. A timeout makes
         * withTimeoutOrNull return null, and that null also replaces the cache. The dialog is
         * shown only if the manager has not saved its state or been destroyed, since showing it
         * after that would fail.
         */
        fun show(fm: FragmentManager, args: VideoListArgs, listener: ((FolderInfo) -> Unit)? = null) {
            // 在显示弹窗前提前加载收藏夹列表
            CoroutineScope(appCoroutineContext()).launch {
                val dialog = FolderListDialog().apply {
                    arguments = bundleOf(ARG_KEY to args)
                    folderSelectListener = listener
                }
                val result = withTimeoutOrNull(1000L) {
                    AssetRepository.getFolderList(filterType = FolderScope.All)
                }
                AssetRepository.cache = result
                if (!fm.isStateSaved && !fm.isDestroyed) {
                    dialog.show(fm, TAG)
                }
            }
        }

        const val TAG = "FolderListDialog"

        const val ARG_KEY = "folder_list_args"
    }

    private var folderSelectListener: ((FolderInfo) -> Unit)? = null

    override val expandOnOpen: Boolean get() = fullWidth

    private var fullWidth = false

    override fun createBinding(view: View): ViewBinding {
        return FolderDialogBinding.bind(view).also {
            it.fragment = this
        }
    }

    override val binding: FolderDialogBinding?
        get() = super.binding as? FolderDialogBinding

    override val layoutResId: Int get() {
        return FeedR.layout.folder_dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each row is 56dp and the container is capped at five rows: 3 folders give 168dp, while 8
        // folders are held to 280dp.
        val itemHeight = 56f.dp
        val maxHeight = itemHeight * 5

        val cache = AssetRepository.cache?.data?.folders
        if (cache?.isNotEmpty() == true) {
            val itemCount = cache.size
            val count = itemCount * itemHeight
            binding?.let {
                it.listContainer.updateHeight(count.coerceAtMost(maxHeight))
            }
        }

        childFragmentManager.commit {
            val fragment = FolderListFragment.newInstance(FolderListType.List)
            // 列表视图创建后，按条目数调整容器高度
            fragment.whenViewCreated {
                // Only onChanged is overridden, so item range notifications alone do not resize
                // the container.
                fragment.viewModel.adapter.registerAdapterDataObserver(object :
                    RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        val count = fragment.viewModel.adapter.itemCount * itemHeight
                        // An empty adapter gets the full five-row height instead of zero.
                        val rHeight = if (count > 0) count.coerceAtMost(maxHeight) else maxHeight
                        // 已更新过不需要重新设置了
                        binding?.listContainer?.let {
                            // Returning here skips the resize and the sheet height reset when the
                            // container already has the wanted height.
                            if (it.height == rHeight) {
                                return
                            }
                            it.updateHeight(rHeight)
                            // The sheet height is reset after the container changes so the sheet
                            // follows the new list height.
                            setSheetHeight(peekHeight)
                        }
                    }
                })
            }
            add(FeedR.id.folderListContainer, fragment, "FolderListFragment")
        }

    }

    fun showCreateFolderDialog() {
        Event("new_folder_create_click", mapOf("scene" to "add_to_folder")).trackFragment(this)
        FolderEditDialog.show(childFragmentManager, null, callback = object : FolderEditDialog.SaveCallback {
            // The refresh runs whenever this dialog is still alive. The lookup tag must match the
            // one passed to add() in onViewCreated.
            override fun onSaved(success: Boolean, folderID: String, name: String?) {
                // 刷新收藏夹列表
                if (isAlive(this@FolderListDialog)
                ) {
                    (childFragmentManager.findFragmentByTag("FolderListFragment")
                        as? FolderListFragment)?.viewModel?.refresh(true)
                }
            }
        })
    }

    fun onFolderItemClick(folderItem: FolderInfo) {
        // 收藏到收藏夹
        val folderId = folderItem.folderIdValue
        // A missing or unreadable argument, or an empty id list, ends the click with no event or
        // request.
        val args = tryOrNull { arguments?.getParcelable<VideoListArgs>(ARG_KEY) } ?: return
        val videoIds = args.videoIds
        if (videoIds.isEmpty()) {
            return
        }

        // The caller's event params are copied first, so a target or original folder id added here
        // replaces any key of the same name.
        val eventParams = mutableMapOf<String, Any>().apply {
            putAll(args.eventParams)
            put("target_folder_id", folderId)

            val originFolderId = args.originFolderId
            if (originFolderId.isNotEmpty()) {
                put("original_folder_id", originFolderId)
            }
        }
        Event("selection_add_to_folder_confirm", eventParams).trackFragment(this)

        // lifecycleScope cancels the request if the dialog is destroyed. A null response fails the
        // check and goes to ErrorHandler.
        lifecycleScope.launch {
            val response = AssetRepository.addVideoToFolder(folderId, videoIds)
            if (response?.isSuccess() == true) {
                showToast(FeedR.string.added_to_folder)
                folderSelectListener?.invoke(folderItem)
                dismissSafely()
            } else {
                ErrorHandler.handle(response)
            }
        }
    }

}
