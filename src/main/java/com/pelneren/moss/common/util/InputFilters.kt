package com.pelneren.moss.common.util

import android.text.InputFilter
import android.widget.EditText

/** The field's filters with a cap of [maxLength] characters first. */
fun createLengthFilters(editText: EditText, maxLength: Int): Array<InputFilter> =
    arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength)) + editText.filters

/** Keeps typed or pasted text on one line: line breaks are dropped. */
fun createTextFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
    val text = source.subSequence(start, end)
    if (text.none { it == '\n' || it == '\r' }) null else text.filterNot { it == '\n' || it == '\r' }
}
