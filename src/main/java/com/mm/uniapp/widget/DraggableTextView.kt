/*
 * Lets a text view be dragged by touch within its parent's bounds while still reporting short taps
 * as clicks. The parent size is cached on attach, on layout and at each touch down. getParentSize
 * prefers the live size and falls back to the cache when the live value is zero. A down event
 * records the offset between the view position and the finger. Move events reposition the view
 * from that offset and clamp it, and an up event decides whether the gesture counts as a click.
 */
package com.mm.uniapp.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.abs
import kotlin.ranges.coerceIn

open class DraggableTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Difference between view position and raw touch point at down; e.g. x=100 and rawX=250 give
     * -150, so a move to rawX=300 places the view at 150.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f
    /**
     * Distance in pixels a finger may move before the gesture counts as a drag rather than a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    /**
     * Raw screen coordinates and time of the down event, compared on up to decide whether the
     * gesture was a click.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    private var downTime: Long = 0

    // 缓存的父容器尺寸（如果 parent.getWidth() == 0 则使用这些）
    private var parentWidth = 0
    private var parentHeight = 0


    /**
     * 获取父容器尺寸：优先使用父 View 的实际 width/height；
     * 如果为 0 则使用 updateParentSize 缓存的值。
     */
    private fun getParentSize(): Pair<Int, Int> {
        val parentView = parent as? View
        if (parentView != null) {
            // Each axis falls back on its own, so a parent with a live width but zero height mixes
            // live and cached values.
            val pw = if (parentView.width > 0) parentView.width else parentWidth
            val ph = if (parentView.height > 0) parentView.height else parentHeight
            return Pair(pw, ph)
        }
        // Without a View parent the cached values are returned; they stay zero until a parent has
        // been read, and zero disables clamping.
        return Pair(parentWidth, parentHeight)
    }

    /**
     * 触发一次父尺寸刷新（供在 onAttachedToWindow/onLayout 中调用）
     */
    fun updateParentSize() {
        val parentView = parent as? View
        if (parentView != null) {
            // Zero sizes are copied too, overwriting any earlier cached value, so before the
            // parent is laid out no clamping happens.
            parentWidth = parentView.width
            parentHeight = parentView.height
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateParentSize()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateParentSize()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 记录偏移和起点
                updateParentSize()
                // Raw coordinates are screen-relative, so they do not shift as the view itself
                // moves under the finger.
                touchOffsetX = this.x - event.rawX
                touchOffsetY = this.y - event.rawY
                startX = this.x
                startY = this.y
                downRawX = event.rawX
                downRawY = event.rawY
                downTime = System.currentTimeMillis()
                // 请求父层不要拦截事件，保证我们可以接收 MOVE 事件
                parent?.requestDisallowInterceptTouchEvent(true)
                // Returning true claims the gesture so the following move and up events are
                // delivered here.
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val rawX = event.rawX
                val rawY = event.rawY

                // The view keeps the same offset from the finger that it had at down.
                val newX = rawX + touchOffsetX
                val newY = rawY + touchOffsetY

                val (pw, ph) = getParentSize()
                // Clamped to keep the whole view inside the parent: with pw=1080 and width=200, x
                // stays within 0 to 880.
                val clampedX =
                    if (pw > 0) newX.coerceIn(0f, (pw - width).toFloat()) else newX // 如果父宽度未知，不限制
                val clampedY =
                    if (ph > 0) newY.coerceIn(0f, (ph - height).toFloat()) else newY // 如果父高度未知，不限制

                // setX and setY move the view through its translation, leaving layout parameters
                // unchanged.
                x = clampedX
                y = clampedY

                return true
            }

            MotionEvent.ACTION_UP -> {
                // 判断为点击：短时间内且移动距离在 touchSlop 内
                val duration = System.currentTimeMillis() - downTime
                // Measured from the down point, so a drag that ends back near its start still
                // counts as a small movement.
                val dx = abs(event.rawX - downRawX)
                val dy = abs(event.rawY - downRawY)

                // A click needs less than the long-press timeout and less than touchSlop on both
                // axes; longer presses or drags never click.
                if (duration < ViewConfiguration.getLongPressTimeout() && dx < touchSlop && dy < touchSlop) {
                    // 触发系统点击
                    performClick()
                }
                // Up always consumes the event, so the superclass never sees it and clicks come
                // only from the performClick call above.
                return true
            }
        }
        // Other actions, such as cancel, fall through to the default TextView handling.
        return super.onTouchEvent(event)
    }
}
