/*
 * Lets a fragment pick content through the system chooser and get back only URIs whose MIME type
 * matches the registered types. registerFileChooser must run first, during fragment setup, to
 * record the types and the multiple flag and to register both result launchers. chooseFiles stores
 * the callback and launches one of them. Results go through deliverFiltered, which resolves each
 * URI's type and drops non-matching ones before calling the stored callback.
 */
package app.ui

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.AppContext

open class FileChooserContext : FilePicker {
    private var multipleLauncher: ActivityResultLauncher<String>? = null

    private var singleLauncher: ActivityResultLauncher<String>? = null

    private var callback: ((List<Uri>) -> Unit)? = null

    /**
     * Only grows: each registration appends, so repeated registration accumulates types and keeps
     * duplicates.
     */
    private val acceptedTypes: MutableList<String> = ArrayList()

    private var allowMultiple: Boolean = true

    /**
     * Falls back to the URI string's extension when the resolver reports no type; a null result
     * matches no accepted type.
     */
    private fun getMimeType(context: Context, uri: Uri): String? {
        val type = context.contentResolver.getType(uri)
        return type ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
    }

    // 只把符合已登记类型（支持 "image/*" 这类通配）的文件交给回调
    private fun deliverFiltered(list: List<Uri>) {
        // A cancelled pick arrives as an empty list and never reaches the callback.
        if (list.isEmpty()) {
            return
        }
        val filtered = list.filter { uri ->
            val mimeType = getMimeType(AppContext.context, uri)
            acceptedTypes.any { accepted ->
                if (accepted.endsWith("/*")) {
                    val prefix = accepted.substringBefore("/")
                    mimeType != null && mimeType.startsWith("$prefix/")
                } else {
                    mimeType == accepted
                }
            }
        }
        // When every URI is filtered out the callback is not called, so the caller gets no signal
        // at all.
        if (filtered.isNotEmpty()) {
            callback?.invoke(filtered)
        }
    }

    override fun chooseFiles(callback: (List<Uri>) -> Unit) {
        // Replaced on each call; only the latest callback receives results.
        this.callback = callback
        val mimeType = if (acceptedTypes.size == 1) {
            acceptedTypes[0]
        } else {
            "*/*"
        }
        if (allowMultiple) {
            // Launchers stay null when registration never ran or returned early, so nothing is
            // launched.
            multipleLauncher?.launch(mimeType)
        } else {
            singleLauncher?.launch(mimeType)
        }
    }

    override fun Fragment.registerFileChooser(types: List<String>?, multiple: Boolean) {
        if (types.isNullOrEmpty()) {
            return
        }
        acceptedTypes.addAll(types)
        allowMultiple = multiple
        // Both are registered so chooseFiles can switch between them using allowMultiple.
        multipleLauncher = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
            deliverFiltered(uris ?: emptyList())
        }
        singleLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            deliverFiltered(listOfNotNull(uri))
        }
    }
}
