package uikit

import android.graphics.Paint
import android.graphics.Typeface
import android.widget.TextView
import androidx.databinding.BindingAdapter

/** Text-style helpers of the UI kit. */
object ViewUtils {

    @JvmStatic
    fun setBold(view: TextView, bold: Boolean) {
        view.setTypeface(view.typeface, if (bold) Typeface.BOLD else Typeface.NORMAL)
    }

    /** Underlines the text as a link, or takes the underline off. */
    @JvmStatic
    @BindingAdapter("linkStyle")
    fun applyLinkStyle(view: TextView, link: Boolean) {
        view.paintFlags = if (link) {
            view.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        } else {
            view.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        }
    }
}
