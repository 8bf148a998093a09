/*
 * Caps the measured size of common containers through a DefaultBottomSheetPeek delegate: height
 * for the three scrolling or constraint views, width for the flexbox. Each view gives itself to
 * the delegate as its view. In onMeasure, each view passes the incoming spec through
 * resolveMeasureSpec before calling the base measure, so the delegate's result replaces the
 * parent's constraint on that axis. The height views expose the delegate through BottomSheetPeek
 * delegation. The flexbox keeps a private delegate instead and maps its width limit onto the
 * delegate's peakHeight.
 */
package com.pelneren.moss.common.ui.max

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import app.binding.BottomSheetPeek
import app.binding.DefaultBottomSheetPeek
import com.google.android.flexbox.FlexboxLayout

/** A ConstraintLayout no taller than [peakHeight] (when positive; `app:peakHeight` in layouts). */
class MaxHeightConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs), BottomSheetPeek by DefaultBottomSheetPeek() {
    /**
     * Done in init, which runs before any measure pass reaches onMeasure.
     */
    init { view = this }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        super.onMeasure(widthMeasureSpec, resolveMeasureSpec(heightMeasureSpec))
}

/** A ScrollView no taller than [peakHeight] (when positive). */
class MaxHeightScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs), BottomSheetPeek by DefaultBottomSheetPeek() {
    init { view = this }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        super.onMeasure(widthMeasureSpec, resolveMeasureSpec(heightMeasureSpec))
}

/** A NestedScrollView no taller than [peakHeight] (when positive). */
class MaxHeightNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NestedScrollView(context, attrs), BottomSheetPeek by DefaultBottomSheetPeek() {
    init { view = this }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        super.onMeasure(widthMeasureSpec, resolveMeasureSpec(heightMeasureSpec))
}

/** A FlexboxLayout no wider than [peakWidth] (when positive). */
class MaxWidthFlexboxLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FlexboxLayout(context, attrs) {
    /**
     * A delegate with a height-named limit reused for width. Only widthMeasureSpec goes through
     * it, and the height spec passes to the flexbox unchanged.
     */
    private val widthPeek = DefaultBottomSheetPeek().also { it.view = this }

    /**
     * Reads and writes the delegate's peakHeight, which is the only place the width limit is
     * stored.
     */
    var peakWidth: Int
        get() = widthPeek.peakHeight
        set(value) { widthPeek.peakHeight = value }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        super.onMeasure(widthPeek.resolveMeasureSpec(widthMeasureSpec), heightMeasureSpec)
}
