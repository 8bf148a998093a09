/*
 * Shows a dialog that fills its layout from the inflated binding. Its window is pinned to the top
 * of the screen at full width with 16dp side padding. Its text is set from a string resource
 * through setMessage.
 */
package app.privacy

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.StringRes
import app.common.util.dp
import app.ui.binding2.MessageDialogBinding
import com.pelneren.moss.common.util.R

class MessageDialog(context: Context) : Dialog(context, R.style.MessageDialogTheme) {

    val binding = MessageDialogBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)

        // The window is read with a safe call. MATCH_PARENT width combined with the decorView
        // padding leaves a 16dp gap at each side.
        window?.apply {
            decorView.setPadding(16.dp, 0, 16.dp, 0)
            setGravity(Gravity.TOP)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun setMessage(@StringRes message: Int) {
        binding.messageText.setText(message)
    }

}
