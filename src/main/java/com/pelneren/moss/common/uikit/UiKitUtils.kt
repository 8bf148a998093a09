package com.pelneren.moss.common.uikit

import android.text.InputFilter
import android.widget.TextView
import androidx.databinding.BindingAdapter

/** Text helpers of the UI kit. */
object UiKitUtils {

    /** Shows at most [maxLength] characters of the text. */
    @JvmStatic
    @BindingAdapter("textLimit")
    fun applyTextLimit(view: TextView, maxLength: Int) {
        view.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }

    /** Sets the text's weight (100..1000, 400 regular, 700 bold). */
    @JvmStatic
    fun setFontWeight(view: TextView, weight: Int) {
        view.typeface = android.graphics.Typeface.create(view.typeface, weight, false)
    }
}
