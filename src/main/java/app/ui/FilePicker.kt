package app.ui

import android.net.Uri
import androidx.fragment.app.Fragment

interface FilePicker {
    fun chooseFiles(callback: (List<Uri>) -> Unit)

    /**
     * types may be null; multiple defaults to true.
     */
    fun Fragment.registerFileChooser(types: List<String>?, multiple: Boolean = true)
}
