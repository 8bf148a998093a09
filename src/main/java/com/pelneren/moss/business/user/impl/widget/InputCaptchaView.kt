/*
 * Shows a six-digit verification code entry as six boxed digit cells with an invisible numeric
 * EditText stacked over them. The EditText holds the real text. Its watcher copies each character
 * into the matching cell and, once six digits are present, hands the whole code to the callback
 * set through setInputFinishCallback. clear, focusInput and showKeyboard all act on that hidden
 * EditText, which is looked up among the children on each call.
 */
package com.pelneren.moss.business.user.impl.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.google.android.material.internal.TextWatcherAdapter
import com.pelneren.moss.business.user.impl.R
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.ViewUtils
import app.common.util.dp
import annotations.ViewConstructorAnnotation

/**
 * 验证码输入View
 */
class InputCaptchaView @ViewConstructorAnnotation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Display cells in left-to-right order; a cell's index is the position of the character it
     * shows.
     */
    private val digitViews = mutableListOf<TextView>()

    private var inputFinishCallback: ((String) -> Unit)? = null

    /**
     * The digit row is a LinearLayout, so the one EditText child is the hidden input. If none is
     * found this returns null and the public methods do nothing.
     */
    private fun getEditText() = children.firstOrNull { it is EditText } as? EditText

    init {
        val container = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            orientation = LinearLayout.HORIZONTAL
        }

        // digitViews
        for (i in 0 until 6) {
            val digitView = TextView(context).apply {
                textSize = 28f
                setTextColor(ColorUtils.getColor(R.color.captcha_digit_text))
                gravity = Gravity.CENTER
                setPadding(0, 0, 0, 0)
                background = ColorUtils.getDrawable(R.drawable.bg_captcha_digit)
            }
            digitViews.add(digitView)

            // Each cell is 44dp square with a 9dp gap before every cell but the first, so the row
            // spans 6 × 44 + 5 × 9 = 309dp.
            val lp = ViewGroup.MarginLayoutParams(44f.dp, 44f.dp).apply {
                if (i > 0) {
                    leftMargin = 9f.dp
                }
            }
            container.addView(digitView, lp)
        }
        addView(container)

        // editText
        val editText = EditText(context).let {
            val transparent = R.color.moss_transparent
            it.background = ColorUtils.getDrawable(transparent)
            it.isCursorVisible = false
            it.maxLines = 1
            it.setTextColor(ColorUtils.getColor(transparent))
            // Caps the text at six characters to match the six cells.
            it.filters = arrayOf(InputFilter.LengthFilter(6))
            it.inputType = InputType.TYPE_CLASS_NUMBER
            it.addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    // Cells past the end of the text get an empty string. Typing 123 fills cells
                    // 0–2 and leaves cells 3–5 blank, and clearing the text blanks every cell.
                    digitViews.forEachIndexed { index, tv ->
                        val char = s.getOrNull(index) ?: ""
                        tv.text = char.toString()
                    }
                    if (s.length == 6) {
                        inputFinishCallback?.invoke(s.toString())
                    }
                }
            })
            it
        }
        addView(
            editText,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    fun clear() {
        getEditText()?.text?.clear()
    }

    fun focusInput() {
        getEditText()?.requestFocus()
    }

    fun showKeyboard() {
        getEditText()?.let { editText ->
            ViewUtils.showSoftInput(editText)
        }
    }

    fun setInputFinishCallback(callback: (String) -> Unit) {
        inputFinishCallback = callback
    }
}
