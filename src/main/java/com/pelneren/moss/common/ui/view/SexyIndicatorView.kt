/*
 * Draws a row of page-indicator dots, or a rounded track with a highlighted segment when
 * circleShape is false, and moves the highlight as setPosition is called. When pageCount differs
 * from dotCount, positions are mapped onto pageCount slots. The highlight steps between slots
 * until it nears an edge; then the whole row slides by one dot pitch through animateSlide, which
 * drives the shared offset field. onDraw reads selectedIndex and offset and then stores
 * lastSelectedIndex, which setPosition relies on at its next call. onMeasure sizes the view from
 * the same attributes.
 */
package com.pelneren.moss.common.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import annotations.ViewConstructorAnnotation
import com.pelneren.moss.common.util.Anims
import app.common.util.DensityUtils

/**
 * 指示点 View
 */
class SexyIndicatorView @JvmOverloads @ViewConstructorAnnotation constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Used both as the paint's shadow-layer radius and as extra space in the wrap-content width
     * and height from onMeasure.
     */
    private val shadowRadius: Int = DensityUtils.dpToPx(4f)

    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
            setShadowLayer(shadowRadius.toFloat(), 0f, 0f, 0)
        }
    }
    private val cornerRadius: Float = DensityUtils.dpToPxFloat(3f)

    /**
     * 点大小
     */
    private val dotSize: Int

    /**
     * 选中点大小，默认等于点大小
     */
    private val selectedDotSize: Int

    /**
     * 点之间的间隔
     */
    private val dotSpacing: Int

    /**
     * 点的个数
     */
    var dotCount: Int = 0
        private set

    /**
     * 总页数
     */
    private var pageCount: Int = 0

    /**
     * 非选中颜色
     */
    private var normalColor: Int = 0

    /**
     * 选中颜色
     */
    private var selectedColor: Int = 0

    /**
     * 点半径
     */
    private val dotRadius: Float

    /**
     * 点形状，当为 true 时是圆形，否则为方形，默认圆形
     */
    private val circleShape: Boolean

    /**
     * 展开选中态长度的乘数
     */
    private val spacingMultiplier: Int

    /**
     * 选中点半径
     */
    private val selectedRadius: Float

    init {
        // Defaults: selectedDotSize falls back to dotSize, pageCount to dotCount, circleShape to
        // true and spacingMultiplier to 1, while the other sizes, counts and colors default to 0.
        // dotRadius and selectedRadius are vals computed here, so dot sizes are fixed after
        // construction.
        val typedArray = context.obtainStyledAttributes(attrs, Anims.Styleable.SexyIndicatorView)
        dotSize = typedArray.getDimensionPixelOffset(Anims.Styleable.SexyIndicatorView_dotSize, 0)
        selectedDotSize = typedArray.getDimensionPixelOffset(Anims.Styleable.SexyIndicatorView_selectedDotSize, dotSize)
        dotSpacing = typedArray.getDimensionPixelOffset(Anims.Styleable.SexyIndicatorView_dotSpacing, 0)
        dotCount = typedArray.getInt(Anims.Styleable.SexyIndicatorView_dotCount, 0)
        pageCount =
            typedArray.getInt(Anims.Styleable.SexyIndicatorView_pageCount, dotCount)
        normalColor = typedArray.getColor(Anims.Styleable.SexyIndicatorView_normalColor, 0)
        selectedColor = typedArray.getColor(Anims.Styleable.SexyIndicatorView_selectedColor, 0)
        dotRadius = dotSize * .5f
        circleShape = typedArray.getBoolean(Anims.Styleable.SexyIndicatorView_circleShape, true)
        spacingMultiplier = typedArray.getInt(Anims.Styleable.SexyIndicatorView_spacingMultiplier, 1)
        selectedRadius = selectedDotSize * 0.5f
        typedArray.recycle()
    }

    // 保存上次的位置
    private var lastPosition: Int? = null

    // 保存上次绘制时的选中 index
    private var lastSelectedIndex: Int? = null

    // 当前选中的 index
    private var selectedIndex: Int = 0

    // 当前的位置
    private var position: Int = 0

    /**
     * Horizontal shift in pixels applied to every dot, or to the bar, while animateSlide runs; it
     * is 0 at rest.
     */
    private var offset: Float = 0f

    /**
     * Returns early only when count matches and a non-null pageCount matches too. Passing null
     * always resets pageCount to count and requests layout, because the wrap-content width in
     * onMeasure depends on pageCount.
     */
    fun setDotCount(count: Int, pageCount: Int? = null) {
        if (this.dotCount == count
            && (pageCount != null && this.pageCount == pageCount)
        ) {
            return
        }
        dotCount = count
        this.pageCount = pageCount ?: dotCount
        requestLayout()
    }

    /**
     * 设置轮播点的颜色
     */
    fun setColors(normalColor: Int?, selectedColor: Int?) {
        if (normalColor == null && selectedColor == null) {
            return
        }

        // Skipped only when both colors are given and both equal the current ones; if one is null
        // and the other matches, the view still invalidates.
        if ((normalColor != null && this.normalColor == normalColor)
            && (selectedColor != null && this.selectedColor == selectedColor)
        ) {
            return
        }

        normalColor?.let { this.normalColor = it }
        selectedColor?.let { this.selectedColor = it }
        invalidate()
    }

    fun setPosition(position: Int) {
        if (this.position == position) {
            return
        }
        this.position = position
        // When every dot has its own slot, the position is used as the slot index directly.
        if (pageCount == dotCount) {
            selectedIndex = position
            invalidate()
            lastPosition = position
            return
        }

        // lastSelectedIndex is written only in onDraw, so the mapping below starts from the index
        // last drawn, with 0 assumed if nothing has been drawn yet.
        val lastPosition = lastPosition
        if (lastPosition != null) {
            var newSelectedIndex: Int
            // Forward move: the highlight steps right while at least two slots remain to its
            // right. Otherwise it holds the second-to-last slot, or the last slot when position is
            // the final dot. Example with pageCount 5 and dotCount 10: lastSelectedIndex 3 moving
            // to position 5 gives 5-1-3 = 1, which is not above 1, so the index stays 3.
            if (position > lastPosition) {
                // 首先判断是否为最后一项，是 -> 保持最后一项，否 -> 位移item
                newSelectedIndex = if (pageCount - 1 - (this.lastSelectedIndex ?: 0) > 1) {
                    (this.lastSelectedIndex ?: 0) + 1
                } else {
                    if (position == dotCount - 1) {
                        pageCount - 1
                    } else {
                        pageCount - 2
                    }
                }

                // An unchanged index means the highlight is pinned, so the dots slide left one
                // pitch instead; a changed index is drawn at once without animation.
                if (this.lastSelectedIndex != null && newSelectedIndex == this.lastSelectedIndex) {
                    animateSlide(true, newSelectedIndex)
                } else {
                    this.selectedIndex = newSelectedIndex
                    invalidate()
                }
            } else {
                // 首先判断是否为第一项，是 -> 保持第一项，否 -> 位移item
                newSelectedIndex =
                    if ((this.lastSelectedIndex ?: 0) > 1) {
                        (this.lastSelectedIndex ?: 0) - 1
                    } else {
                        // Backward move mirrors the forward rule: the index decrements while it is
                        // above slot 1, else it holds slot 1, or slot 0 when position is the first
                        // dot.
                        if (position == 0) {
                            0
                        } else {
                            1
                        }
                    }
                // Pinned at slot 0 or 1, the dots slide right one pitch, which brings the extra
                // left dot into view.
                if (this.lastSelectedIndex != null && newSelectedIndex == this.lastSelectedIndex) {
                    animateSlide(false, newSelectedIndex)
                } else {
                    this.selectedIndex = newSelectedIndex
                    invalidate()
                }
            }
        } else {
            // First mapping, with no previous position: early positions map straight to slots, the
            // final dot maps to the last slot and all others to the second-to-last slot. Example
            // with pageCount 5 and dotCount 10: position 7 gives 3 and position 9 gives 4.
            selectedIndex = when {
                position < pageCount - 1 -> {
                    position
                }
                position == dotCount - 1 -> {
                    pageCount - 1
                }
                else -> {
                    pageCount - 2
                }
            }
            invalidate()
        }

        // Recorded after both the animated and the direct paths, so the next call can tell the
        // direction of movement.
        this.lastPosition = position
    }

    /**
     * direction true is a forward move. After a 32 ms delay, offset runs for 300 ms from 0 to
     * -(dotSpacing + dotSize), or to the positive pitch when direction is false, and each frame
     * redraws. At the end offset snaps back to 0 and selectedIndex is set, so the row returns to
     * its resting layout.
     */
    private fun animateSlide(direction: Boolean, selectedIndex: Int) {
        if (!direction) {
            ValueAnimator.ofFloat(0f, (dotSpacing + dotSize).toFloat()).apply {
                startDelay = 32
                duration = 300
                addUpdateListener { animation ->
                    offset = animation.animatedValue as Float
                    invalidate()
                }
                addListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            this@SexyIndicatorView.offset = 0f
                            this@SexyIndicatorView.selectedIndex = selectedIndex
                            invalidate()
                        }
                    }
                )
                start()
            }
        } else {
            ValueAnimator.ofFloat(0f, (-dotSpacing - dotSize).toFloat()).apply {
                startDelay = 32
                duration = 300
                addUpdateListener { animation ->
                    offset = animation.animatedValue as Float
                    invalidate()
                }
                addListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            this@SexyIndicatorView.offset = 0f
                            this@SexyIndicatorView.selectedIndex = selectedIndex
                            invalidate()
                        }
                    }
                )
                start()
            }
        }
    }

    /**
     * Bar mode: slot centers start at dotRadius * spacingMultiplier plus offset and step by
     * spacingMultiplier * dotSize, without dotSpacing. Example: dotSize 6, spacingMultiplier 2 and
     * pageCount 4 give centers at 6, 18, 30 and 42 and a track from 0 to 48.
     */
    private fun drawBar(canvas: Canvas, centerY: Float, paint: Paint) {
        val dotPositions = mutableListOf<Pair<Float, Float>>()
        var currentX = dotRadius * spacingMultiplier + offset

        repeat(pageCount) {
            val radius = dotRadius
            dotPositions.add(Pair(currentX, radius))
            currentX += spacingMultiplier * dotRadius * 2
        }

        // With pageCount 0 nothing is drawn.
        if (dotPositions.isEmpty()) return

        val leftMost = dotPositions.first()
        val rightMost = dotPositions.last()

        val left = leftMost.first - leftMost.second * spacingMultiplier
        val right = rightMost.first + rightMost.second * spacingMultiplier
        val top = centerY - dotRadius
        val bottom = centerY + dotRadius

        paint.color = normalColor
        canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, paint)

        if (selectedIndex in dotPositions.indices) {
            // The destructured radius is the stored dotRadius and shadows the selectedRadius
            // field, so the highlight covers exactly one slot width, 2 * spacingMultiplier *
            // dotRadius.
            val (selectedX, selectedRadius) = dotPositions[selectedIndex]
            paint.color = selectedColor
            canvas.drawRoundRect(
                selectedX - spacingMultiplier * selectedRadius,
                top,
                selectedX + spacingMultiplier * selectedRadius,
                bottom,
                cornerRadius,
                cornerRadius,
                paint
            )
        }
    }

    /**
     * Square mode draws a rounded rectangle that starts at cx - radius and is spacingMultiplier
     * diameters wide and one diameter tall, so it extends past the right of cx when
     * spacingMultiplier is above 1.
     */
    private fun drawDot(canvas: Canvas, cx: Float, cy: Float, radius: Float, paint: Paint) {
        when (circleShape) {
            true -> canvas.drawCircle(cx, cy, radius, paint)
            false -> {
                val rectWidth = (spacingMultiplier * 2 * radius)
                val rectHeight = 2 * radius

                canvas.drawRoundRect(
                    cx - radius,
                    cy - radius,
                    cx - radius + rectWidth,
                    cy - radius + rectHeight,
                    cornerRadius,
                    cornerRadius,
                    paint
                )
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()

        var x: Float
        // Integer division, so the vertical center is rounded down to a whole pixel.
        val y = canvas.height / 2
        if (circleShape) {
            // The first center sits one radius, scaled by spacingMultiplier, from the left edge,
            // and uses the selected radius when slot 0 is highlighted.
            val firstX = when (selectedIndex) {
                0 -> selectedRadius
                else -> dotRadius
            }

            x = firstX * spacingMultiplier + offset
            val offset = pageCount < dotCount

            // 页数少于点数时，在左侧额外绘制一个点
            if (offset) {
                paint.color = normalColor
                // Placed one pitch left of the first dot. With spacingMultiplier 1, zero offset
                // and slot 0 not selected, its center lands at -dotSpacing, mostly outside the
                // view, and a backward slide moves it in.
                drawDot(
                    canvas,
                    cx = x + dotRadius - (dotSize + dotSpacing),
                    cy = y.toFloat(),
                    radius = dotRadius,
                    paint = paint
                )
            }

            // 实体点
            for (i in 0 until pageCount) {
                paint.color =
                    if (i == selectedIndex) {
                        selectedColor
                    } else {
                        normalColor
                    }
                val r =
                    if (i == selectedIndex) {
                        selectedRadius
                    } else {
                        dotRadius
                    }
                // After each draw, the center advances by the two neighbouring radii plus
                // dotSpacing, times spacingMultiplier, so gaps stay equal around a selected dot of
                // a different size. Example: radius 4, selected radius 6, spacing 4,
                // spacingMultiplier 1 and selectedIndex 1 give centers at 4, 18, 32 and 44.
                drawDot(
                    canvas,
                    cx = x,
                    cy = y.toFloat(),
                    radius = r,
                    paint = paint
                )
                // 考虑此处偏移 offset，当此点不是选中点左一点时，右移 dotRadius 大小
                x += spacingMultiplier * ((if (i == selectedIndex - 1) r + selectedRadius else r + dotRadius) + dotSpacing)
            }

            // 页数少于点数时，在右侧额外绘制一个点
            if (offset) {
                // x now points one step past the last slot, so this dot mirrors the left extra dot
                // and moves into view on a forward slide.
                paint.color = normalColor
                drawDot(
                    canvas,
                    cx = x,
                    cy = y.toFloat(),
                    radius = dotRadius,
                    paint = paint
                )
            }
        } else {
            drawBar(canvas, centerY = y.toFloat(), paint)
        }

        // Read by the next setPosition call to choose between sliding and jumping.
        lastSelectedIndex = selectedIndex
        canvas.restore()
    }

    /**
     * AT_MOST is handled like UNSPECIFIED, so the parent's limit is not applied to the
     * wrap-content size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSize = 0
        var heightSize = 0
        var widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // Wrap-content width is pageCount - 1 normal dots and gaps plus one selected dot, scaled
        // by spacingMultiplier, plus shadowRadius. Example: dotSize 8, selectedDotSize 12,
        // dotSpacing 4, pageCount 5 and spacingMultiplier 1 give 60 plus shadowRadius.
        when (widthMode) {
            MeasureSpec.EXACTLY -> {
                widthSize = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
            }
            else -> {
                // WRAP_CONTENT and UNSPECIFIED
                widthSize = (dotSize * (pageCount - 1) + selectedDotSize + dotSpacing * (pageCount - 1)) * spacingMultiplier + shadowRadius
            }
        }
        // Wrap-content height fits the larger of the two dot sizes plus shadowRadius.
        when (heightMode) {
            MeasureSpec.EXACTLY -> {
                heightSize = View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
            }
            else -> {
                // WRAP_CONTENT and UNSPECIFIED
                heightSize = maxOf(dotSize, selectedDotSize) + shadowRadius
            }
        }
        setMeasuredDimension(widthSize, heightSize)
    }
}
