package uikit

import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.databinding.BindingAdapter

/** Text-style helpers of the UI kit. */
object ViewUtils {

    @JvmStatic
    fun setBold(view: TextView, bold: Boolean) {
        val style = if (bold) Typeface.BOLD else Typeface.NORMAL
        view.setTypeface(Typeface.create(view.typeface, style), style)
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

    /** Shows the view when [show] is set (a false leaves it as it is). */
    @JvmStatic
    fun showView(view: View, show: Boolean) {
        if (show) view.visibility = View.VISIBLE
    }

    /** Hides (gone) the view when [hide] is set (a false leaves it as it is). */
    @JvmStatic
    fun hideView(view: View, hide: Boolean) {
        if (hide) view.visibility = View.GONE
    }

    @JvmStatic
    fun enableView(view: View, enabled: Boolean) {
        view.isEnabled = enabled
    }

    @JvmStatic
    fun selectView(view: View, selected: Boolean) {
        view.isSelected = selected
    }

    /** Sets the distance between the text's baselines, in pixels. */
    @JvmStatic
    fun setLineHeight(view: TextView, lineHeight: Int) {
        view.lineHeight = lineHeight
    }
}
