/*
 * Shows a message as a plain fragment placed over the activity's content view with slide
 * animations, and removes it after two seconds. show() ignores blank text and commits the add on
 * the main thread through ScreenUtils.runOnMainThread. onViewCreated2 sets the text and schedules
 * dismiss(), which removes the fragment with its own animation pair.
 */
package ui.dialog

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.viewbinding.ViewBinding
import app.paging.BaseFragment
import app.ui.binding2.ToastBinding
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.R
import com.pelneren.moss.common.util.ScreenUtils

/**
 * CommonToastFragment
 *
 */
class CommonToastFragment: BaseFragment() {
    companion object {
        const val TAG = "CommonToastFragment"
        const val KEY_CONTENT = "CONTENT_KEY"

        const val AUTO_DISMISS_DELAY = 2000L

        fun show(content: String, fragmentManager: FragmentManager) {
            if (content.isBlank()) return
            // The FragmentManager commit happens inside this main-thread hop, so show() can be
            // called from any thread.
            ScreenUtils.runOnMainThread { addToContainer(fragmentManager = fragmentManager, content = content) }
        }

        private fun addToContainer(fragmentManager: FragmentManager, content: String) {
            fragmentManager.commit {
                setCustomAnimations(R.anim.anim_translate_toast_in, R.anim.anim_translate_toast_out)
                    // No existing fragment is looked up by TAG, so repeated calls add separate
                    // instances on top of each other.
                    add(android.R.id.content, CommonToastFragment().apply {
                        arguments = bundleOf(KEY_CONTENT to content)
                    },  TAG)
            }
        }
    }

    private val content by lazy { readContent() }
    private val layoutId = R.layout.toast

    private fun readContent(): String? = arguments?.getString(KEY_CONTENT, "")

    private fun dismiss() {
        // The remove is committed only when FragmentUtils.isAlive returns true for this fragment.
        if (FragmentUtils.isAlive(this)) {
            parentFragmentManager.commit {
                // For a remove, the exit animation (the second argument) is the one that plays.
                setCustomAnimations(R.anim.anim_translate_toast_out, R.anim.anim_translate_toast_dismiss)
                remove(this@CommonToastFragment)
            }
        }
    }

    override fun shouldIntercept(): Boolean = false

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        binding?.textView?.text = getContentText()
        binding?.textView?.postDelayed({
            dismiss()
        }, AUTO_DISMISS_DELAY)
    }

    override fun getLayoutId(): Int = layoutId

    override val binding: ToastBinding?
        get() = super.binding as? ToastBinding

    override fun createBinding(view: View): ViewBinding {
        return ToastBinding.bind(view)
    }

    private fun getContentText(): String? {
        return content
    }
}
