/*
 * Lets the user rename an existing folder or create a new one, and chooses the mode by whether a
 * FolderInfo is passed. show puts the folder into the arguments bundle and keeps the callback on
 * the instance. The view model factory reads the folder back from those arguments. The binding
 * exposes the view model, whose nameState and counterText are LiveData, together with the
 * fragment. bindSaveAction runs save, which calls the repository, moves state from loading back to
 * content, and on success logs an event, forwards the result to the stored callback and dismisses
 * the dialog.
 */
package feed.asset.folder

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBinding
import app.analytics.Event
import app.bean.FolderInfo
import app.common.util.disableLongScreenshot
import app.common.util.orDefault
import app.feed.asset.AssetRepository
import app.paging.ContentState
import app.paging.LoadingState
import app.paging.StateViewModel
import com.pelneren.moss.business.feed.impl.R
import com.pelneren.moss.common.util.createLengthFilters
import com.pelneren.moss.common.util.createTextFilter
import com.pelneren.moss.common.util.getStringById
import com.pelneren.moss.common.util.handleFailure
import com.pelneren.moss.common.util.isValidInput
import com.pelneren.moss.common.util.postOnView
import com.pelneren.moss.common.util.safeDismiss
import com.pelneren.moss.common.util.showToast
import feed.binding.FolderEditDialogBinding
import kotlinx.coroutines.launch
import ui.dialog.BaseDialogFragment

/**
 * 文件夹编辑弹窗（重命名/新建）
 */
class FolderEditDialog : BaseDialogFragment() {

    /**
     * Called only after a successful save; isCreate separates create from rename, and name is the
     * trimmed name that was sent.
     */
    interface SaveCallback {
        fun onSaved(isCreate: Boolean, folderId: String, name: String?)
    }

    companion object {
        const val FOLDER_INFO_KEY = "folder_info"
        const val MAX_NAME_LENGTH = 30

        /**
         * The callback lives only in an instance field and not in the bundle, so it is not
         * restored when the FragmentManager recreates the fragment.
         */
        fun show(fm: FragmentManager, folder: FolderInfo? = null, callback: SaveCallback) {
            FolderEditDialog().apply {
                arguments = bundleOf(FOLDER_INFO_KEY to folder)
                this.callback = callback
            }.show(fm, "FolderEditDialog")
        }
    }

    private var callback: SaveCallback? = null

    /**
     * The folder comes from the arguments; a null folder puts the view model into create mode.
     */
    override val viewModel: FolderEditViewModel by viewModels {
        FolderEditViewModel.Factory(arguments?.getParcelable<FolderInfo>(FOLDER_INFO_KEY))
    }

    /**
     * Null until the base class has created the binding.
     */
    val mBinding: FolderEditDialogBinding?
        get() = binding as? FolderEditDialogBinding

    /**
     * Lazy, so the filters are built on first use, which must come after the binding exists
     * because createInputFilters dereferences the name field with !!.
     */
    val filters by lazy { createInputFilters() }

    private fun focusNameField() {
        mBinding?.etName?.requestFocus()
    }

    /**
     * Keeps only the first filter from createLengthFilters, capped at MAX_NAME_LENGTH, and adds
     * the text filter.
     */
    private fun createInputFilters(): Array<InputFilter> {
        val nameEt = mBinding?.etName!!
        return arrayOf(
            createLengthFilters(nameEt, MAX_NAME_LENGTH)[0],
            createTextFilter()
        )
    }

    fun bindSaveAction() {
        // The view model calls this wrapper only when the save succeeded, so failures leave the
        // dialog open.
        viewModel.save(object : SaveCallback {
            override fun onSaved(isCreate: Boolean, folderId: String, name: String?) {
                Event("folder_rename_confirm_click", mapOf(
                    "folder_id" to folderId,
                    "scene_type" to if (viewModel.isCreateMode) "create_folder" else "edit_folder"
                )).apply {
                    // Tracks against this fragment when it is nested, otherwise against the
                    // activity; with no activity, return leaves onSaved, so the outer callback and
                    // dismissal are skipped.
                    when {
                        parentFragment != null -> trackFragment(this@FolderEditDialog)
                        else -> trackActivity(activity ?: return)
                    }
                }

                // Qualified so it reaches the dialog's stored callback and not this anonymous
                // object.
                this@FolderEditDialog.callback?.onSaved(isCreate, folderId, name) // 使用外部类成员
                safeDismiss()
            }
        })
    }


    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        dialog?.disableLongScreenshot()
        postOnView { focusNameField() }
    }

    override val layoutResId: Int get() = R.layout.folder_edit_dialog
    override fun createBinding(root: View): ViewBinding {
        val dialogBinding = FolderEditDialogBinding.bind(root)
        // A lifecycle owner is required for the layout to observe LiveData such as nameState and
        // counterText.
        dialogBinding.setViewModel(viewModel)
        dialogBinding.setFragment(this)
        dialogBinding.setLifecycleOwner(this)
        return dialogBinding
    }

    override fun getTheme(): Int {
        return R.style.FolderEditDialogTheme
    }

    /**
     * ViewModel
     */
    class FolderEditViewModel(
        val folder: FolderInfo?
    ) : StateViewModel() {

        val isCreateMode = folder == null

        val title = if (isCreateMode) {
            getStringById(R.string.folder_create_title)
        } else {
            getStringById(R.string.folder_edit_title)
        }

        /**
         * In rename mode this starts as the existing name, in create mode as null.
         */
        val nameState = MutableLiveData<String?>(folder?.dirInfo?.dirNameValue)

        /**
         * For example, a 12-character name shows "12/30".
         */
        val counterText = nameState.map {
            "${it?.length.orDefault()}/$MAX_NAME_LENGTH"
        }


        fun save(callback: SaveCallback) {
            viewModelScope.launch {
                // A null or invalid name returns before the loading state is set, so nothing
                // changes on screen and no callback runs.
                val name = nameState.value?.trim() ?: return@launch
                if (!name.isValidInput()) return@launch

                state.value = LoadingState()

                // This stays non-null only on success: in create mode it is the id from the
                // response, in rename mode it is the existing id.
                val folderId: String? = if (isCreateMode) {
                    val result = AssetRepository.createFolder(name)
                    if (result?.isSuccess == true) {
                        result.data?.folderIdValue
                    } else {
                        handleFailure(result)
                        null
                    }
                } else {
                    // Because this is not create mode, folder is non-null here; the empty string
                    // is used only when its id is null.
                    val result = AssetRepository.renameFolder(
                        folder?.folderIdValue ?: "",
                        name
                    )
                    if (result?.isSuccess == true) {
                        folder?.folderIdValue
                    } else {
                        handleFailure(result)
                        null
                    }
                }

                // Set after both success and failure, once the request has finished.
                state.value = ContentState()

                // A create that succeeds but returns no id gets no toast and no callback.
                if (folderId != null) {
                    showToast(R.string.folder_save_success)
                    callback.onSaved(isCreateMode, folderId, name)
                }
            }
        }


        class Factory(private val folder: FolderInfo?) : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // modelClass is ignored, so this always returns a FolderEditViewModel.
                return FolderEditViewModel(folder) as T
            }
        }
    }
}
