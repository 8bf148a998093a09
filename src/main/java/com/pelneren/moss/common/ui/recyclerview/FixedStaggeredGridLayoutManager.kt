/*
 * Gives RecyclerView a staggered grid layout manager that keeps every base constructor and
 * behavior and changes only the path by which scroll-state changes reach the base class, passing
 * the state value along untouched.
 */
package com.pelneren.moss.common.ui.recyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.pelneren.moss.common.util.runSafely

/**
 * A [StaggeredGridLayoutManager] whose [onScrollStateChanged] call is run through [runSafely].
 */
class FixedStaggeredGridLayoutManager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : StaggeredGridLayoutManager(context, attrs, defStyleAttr, defStyleRes) {

    override fun onScrollStateChanged(i: Int) {
        runSafely {
            super.onScrollStateChanged(i)
        }
    }
}
