package com.pelneren.moss.common.uikit.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image that a tap selects or deselects (a check box drawn by its selected-state drawable).
 * [onSelectedChanged] hears each change of the selected state.
 */
class SelectableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var onSelectedChanged: ((Boolean) -> Unit)? = null

    init {
        setOnClickListener { isSelected = !isSelected }
    }

    override fun setSelected(selected: Boolean) {
        val changed = selected != isSelected
        super.setSelected(selected)
        if (changed) {
            onSelectedChanged?.invoke(selected)
        }
    }
}
