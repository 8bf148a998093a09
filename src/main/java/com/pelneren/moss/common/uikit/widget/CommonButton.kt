/*
 * A text button that centres its text, uses a stock background when the layout gives none, and
 * sets a fixed text colour and horizontal padding.
 */
package com.pelneren.moss.common.uikit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.pelneren.moss.common.util.R

/** The app's rounded text button. */
open class CommonButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        // A background from XML is already applied by the super constructor, so only a missing one
        // is replaced.
        if (background == null) {
            setBackgroundResource(R.drawable.button_background)
        }
        // This runs after XML attributes, so it overrides any layout text colour.
        setTextColor(ContextCompat.getColor(context, R.color.button_text))
        // 24dp in pixels, e.g. 72px at density 3.0. Vertical padding keeps its values.
        val padding = (24 * resources.displayMetrics.density).toInt()
        setPadding(padding, paddingTop, padding, paddingBottom)
    }

    fun setButtonTextStr(text: String) {
        this.text = text
    }
}
