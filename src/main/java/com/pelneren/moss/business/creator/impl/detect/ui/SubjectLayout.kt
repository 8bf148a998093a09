package com.pelneren.moss.business.creator.impl.detect.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelneren.moss.common.util.loadImage
import subject.DetectedSubject

/**
 * The detection page's picture with a frame over each detected subject (its box, scaled from the
 * image's pixels to the view); tapping a frame picks that subject, whose frame is then marked.
 */
class SubjectLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_START }
    private var subjects: List<DetectedSubject> = emptyList()
    private var selected: String? = null
    private var listener: ((String) -> Unit)? = null

    init {
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageUrl(url: String) = image.loadImage(url)

    fun setSubjects(subjects: List<DetectedSubject>) {
        this.subjects = subjects
        removeViews(1, childCount - 1)
        subjects.forEach { subject ->
            addView(View(context).apply {
                tag = subject.subject
                setOnClickListener { listener?.invoke(subject.characterId ?: subject.subject) }
            })
        }
        markSelected()
        requestLayout()
    }

    fun setSelectedSubject(subject: String) {
        selected = subject
        markSelected()
    }

    fun setOnSubjectSelectedListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    private fun markSelected() = (1 until childCount).map(::getChildAt).forEach {
        it.background = GradientDrawable().apply { setStroke(4, if (it.tag == selected) Color.rgb(31, 111, 235) else Color.WHITE) }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The picture is shown from the top left at the view's width, so boxes scale by that width.
        val imageWidth = image.drawable?.intrinsicWidth?.takeIf { it > 0 }
        val scale = if (imageWidth == null) 1f else width.toFloat() / imageWidth
        subjects.forEachIndexed { index, subject ->
            val box = subject.box ?: return@forEachIndexed
            getChildAt(index + 1).layout((box.x * scale).toInt(), (box.y * scale).toInt(), ((box.x + box.width) * scale).toInt(), ((box.y + box.height) * scale).toInt())
        }
    }
}
