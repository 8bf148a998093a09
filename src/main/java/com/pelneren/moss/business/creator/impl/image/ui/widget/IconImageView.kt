/*
 * A frame layout that inflates a layout holding an icon view and an image view, and lets callers
 * set each drawable by resource id; @JvmOverloads provides the constructors that XML inflation
 * needs.
 */
package com.pelneren.moss.business.creator.impl.image.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import annotations.ViewConstructorAnnotation as ViewConstructor
import databinding.IconImageBinding

class IconImageView @JvmOverloads @ViewConstructor constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = IconImageBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The initial 0 is never pushed to the view, because a property initialiser skips the setter,
     * so the layout's own drawable shows until a value is assigned.
     */
    var imageIconResId: Int = 0
        set(value) {
            field = value
            binding.iconView.setImageResource(value)
        }

    var imageResId: Int = 0
        set(value) {
            field = value
            binding.imageView.setImageResource(value)
        }
}
