package com.pelneren.moss.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

/**
 * A text that folds to [foldedLines] lines; a tap unfolds or folds it again when its
 * [FoldListener] (if any) agrees.
 */
class AutoFoldTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    interface FoldListener {
        /** [folding] is whether the text folds (true) or unfolds (false) on this tap; true lets it. */
        fun onFoldClick(view: View, folding: Boolean): Boolean
    }

    var foldedLines = 2
        set(value) {
            field = value
            if (isFolded) maxLines = value
        }
    var isFolded = true
        private set
    private var listener: FoldListener? = null

    init {
        maxLines = foldedLines
        setOnClickListener { if (listener?.onFoldClick(this, !isFolded) != false) setFolded(!isFolded) }
    }

    fun setContent(message: CharSequence?) {
        text = message
    }

    fun setFoldListener(listener: FoldListener) {
        this.listener = listener
    }

    private fun setFolded(folded: Boolean) {
        isFolded = folded
        maxLines = if (folded) foldedLines else Int.MAX_VALUE
    }
}
