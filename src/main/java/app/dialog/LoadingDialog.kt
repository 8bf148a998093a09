package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.paging.ErrorState
import com.pelneren.moss.common.util.Anims
import com.pelneren.moss.common.util.R

/**
 * A blocking dialog with a spinner and a text. Made with [create] it shows an error instead: the
 * error text and a retry button that dismisses the dialog and runs the state's retry.
 */
class LoadingDialog : DialogFragment() {
    private var text: String = ""
    private var errorState: ErrorState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, Anims.Style.BaseDialogTheme)
        text = savedInstanceState?.getString(KEY_TEXT) ?: text
        // Not cancellable by back or outside touches: the work behind it decides when it goes.
        // A recreated dialog is no longer held by that work, so it can be cancelled.
        isCancelable = errorState != null || savedInstanceState != null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TEXT, errorState?.let { it.title.ifEmpty { it.desc } } ?: text)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.loading_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val icon = view.requireViewById<ImageView>(R.id.loading_icon)
        val error = errorState
        if (error == null) {
            icon.startAnimation(AnimationUtils.loadAnimation(requireContext(), Anims.AnimRes.loadingAnim))
            view.requireViewById<TextView>(R.id.loading_text).text = text
        } else {
            icon.setImageDrawable(error.icon)
            view.requireViewById<TextView>(R.id.loading_text).text = error.title.ifEmpty { error.desc }
            view.requireViewById<View>(R.id.error_retry).apply {
                visibility = if (error.showButton) View.VISIBLE else View.GONE
                setOnClickListener {
                    dismissAllowingStateLoss()
                    error.onRefresh()
                }
            }
        }
    }

    /** Changes the text while the dialog is up. */
    fun updateText(text: String) {
        this.text = text
        view?.findViewById<TextView>(R.id.loading_text)?.text = text
    }

    companion object {
        const val TAG = "LoadingDialog"
        private const val KEY_TEXT = "loading_dialog_text"

        fun show(text: String, fm: FragmentManager): LoadingDialog =
            LoadingDialog().also {
                it.text = text
                it.show(fm, TAG)
            }

        fun create(errorState: ErrorState, fm: FragmentManager): LoadingDialog =
            LoadingDialog().also {
                it.errorState = errorState
                it.show(fm, TAG)
            }
    }
}
