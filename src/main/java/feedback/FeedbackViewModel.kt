/*
 * Holds the state of a feedback form (description, contact, image list and feedback options) and
 * submits it. Counter strings and canSubmit are derived from the LiveData fields. The image list
 * is changed in place and then announced with notifyChanged. submit uploads every picked image in
 * parallel on the IO dispatcher, then posts one JSON request. The result goes to onSuccess or
 * ErrorHandler, and state moves from LoadingState back to ContentState.
 */
package feedback

import android.net.Uri
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import api.ApiError
import network.result.ApiResult
import com.google.gson.reflect.TypeToken
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.ErrorHandler
import com.pelneren.moss.common.util.isNotNullOrEmpty
import coroutine.ioDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.manager.NetworkManager
import app.paging.ContentState
import app.paging.LoadingState
import app.paging.StateViewModel
import service.ServiceLocator
import app.settings.AppSettingService
import app.upload2.OssUploader
import app.AppContext
import upload.toUploadSource
import app.common.util.JsonUtils
import util.combineFour
import util.notifyChanged

class FeedbackViewModel(private val args: ParcelableInt) : StateViewModel() {
    companion object {
        const val MAX_DESC_LENGTH = 2000
        const val MAX_CONTACT_LENGTH = 100
        const val MAX_IMAGE_COUNT = 4
    }

    /**
     * The add tile is created with selected true, and every picked image with selected false, so
     * counting unselected items counts only real images.
     */
    private val addItem = SettingItemBinder.SettingItem(true)
    val description = MutableLiveData("")
    val descriptionCount = description.map {
        "${it?.length}/${MAX_DESC_LENGTH}"
    }
    val contact = MutableLiveData("")
    val contactCount = contact.map {
        "${it?.length}/${MAX_CONTACT_LENGTH}"
    }
    val images = MutableLiveData(mutableListOf(addItem))
    /**
     * For example, two picked images plus the add tile give "(2/4)" after the label string.
     */
    val imageCount = images.map {
        "${ColorUtils.getString(R.string.pi)} (${it.count { item -> !item.selected }}/$MAX_IMAGE_COUNT)"
    }
    val feedbackOptions = MutableLiveData(ServiceLocator.get(AppSettingService::class.java).setting.feedbackOptions.map {
        ClickableItemBinder.ClickableItem(it)
    })
    /**
     * True only when the description is non-empty and at least one option has expanded set to
     * true.
     */
    val canSubmit = MediatorLiveData<Boolean>().combineFour(description, feedbackOptions) { desc, options ->
        desc.isNotNullOrEmpty() && (options?.any { it.expanded.value == true } ?: false)
    }

    class Factory(private val args: ParcelableInt) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FeedbackViewModel(args) as T
        }
    }

    fun addImage(uri: Uri) {
        // The new image goes right after the add tile: [add] gives index 1, so the list becomes
        // [add, img]. If the tile is gone, indexOf returns -1, so the index becomes 0.
        var index = images.value?.indexOf(addItem) ?: -1
        index++
        images.value?.add(index, SettingItemBinder.SettingItem(selected = false, uri = uri))
        // Once four items carry a uri, the add tile is dropped, so the user cannot pick another
        // image.
        if ((images.value?.count { it.uri != null } ?: 0) >= MAX_IMAGE_COUNT) {
            images.value?.remove(addItem)
        }
        images.notifyChanged()
    }

    fun removeImage(item: SettingItemBinder.SettingItem) {
        images.value?.remove(item)
        // Removing an image below the limit puts the add tile back at the front, and only if it is
        // not already there.
        if ((images.value?.count { it.uri != null } ?: 0) < MAX_IMAGE_COUNT && images.value?.contains(addItem) == false) {
            images.value?.add(0, addItem)
        }
        images.notifyChanged()
    }

    fun submit(onSuccess: () -> Unit) {
        if (!ColorUtils.isNetworkAvailable()) {
            ColorUtils.showToast(R.string.uo)
            return
        }
        // Stops a second tap from starting a parallel submission while one is still loading.
        if (state.value is LoadingState) {
            return
        }
        viewModelScope.launch {
            state.value = LoadingState(inline = true)
            //上传图片
            val result = withContext(ioDispatcher()) {
                // Each image with a uri gets its own upload job, and awaitAll returns the pairs in
                // list order. A pair holds (true, url) when the upload returned non-null, or
                // (false, exception message) when it did not.
                val imgResult = images.value?.mapNotNull {
                    it.uri?.let { uri ->
                        val uploadFile = uri.toUploadSource()
                        async {
                            val uploadResult = runCatching { OssUploader.getOrCreate(AppContext.context).uploadFile(uploadFile) }
                            val success = uploadResult.getOrNull() != null
                            val url = if (success) uploadResult.getOrNull().orEmpty() else uploadResult.exceptionOrNull()?.message
                            success to url
                        }
                    }
                }?.awaitAll()
                var requestResult: ApiResult<ApiResult<Any>>? = null
                var hasErrorUpload = false
                // The first failed upload stops the request, and its message becomes an ApiResult
                // error with code -1.
                imgResult?.firstOrNull { !it.first }?.let { (_, msg) ->
                    hasErrorUpload = true
                    requestResult = ApiResult(ApiError(code = -1, message = msg))
                }
                if (!hasErrorUpload) {
                    // The type is the id of the first expanded option, or 0 if none is expanded.
                    val feedType = feedbackOptions.value?.firstOrNull {
                        it.expanded.value == true
                    }?.data?.id ?: 0
                    val feedFormText = description.value.orEmpty()
                    val contactText = contact.value.orEmpty()
                    // This branch runs only when every upload succeeded, so these values are the
                    // uploaded urls.
                    val imgResults = imgResult?.mapNotNull { it.second }
                    val params = JsonUtils.toJsonObject(
                        "type" to feedType,
                        "desc" to feedFormText,
                        "contact" to contactText,
                        "fileList" to (imgResults ?: emptyList<String>()),
                        "score" to args.value
                    )
                    val urlPath = "/v1/api/multimodal/video/feed_back"
                    try {
                        // Runs synchronously, which is allowed here because this block is on the
                        // IO dispatcher. The body, or else the error body, is parsed into the
                        // nested ApiResult.
                        val response = NetworkManager.httpService.postJson(urlPath, mapOf(), params, mapOf(), null).execute()
                        val json = response.body() ?: response.errorBody()?.string()
                        val type = object : TypeToken<ApiResult<ApiResult<Any>>>() {}.type
                        requestResult = NetworkManager.responseParser.getObject(json, type)
                        requestResult!!.let {
                            // A response that parses but is not a success is reported under this
                            // path.
                            if (!it.isSuccess) {
                                NetworkManager.config.reportError(urlPath, it.error?.message.orEmpty(), null)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        NetworkManager.handleError(e, urlPath, null)
                        // Any exception from the call or parsing becomes a result with code -9528
                        // and keeps the exception attached.
                        requestResult = ApiResult(ApiError(code = -9528), null)
                        requestResult?.exception = e
                    }
                }
                requestResult
            }
            // Every outcome other than a success result, including an upload failure, goes to
            // ErrorHandler.
            if (result?.isSuccess == true) {
                onSuccess()
            } else {
                ErrorHandler.handle(result)
            }
            // Reset after both paths, so the loading guard lets the user submit again.
            state.value = ContentState()
        }
    }
}
