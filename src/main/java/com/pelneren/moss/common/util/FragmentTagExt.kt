package com.pelneren.moss.common.util

import android.view.View
import androidx.fragment.app.Fragment

/** The tag a fragment is shown under: its class's simple name. */
fun fragmentTag(fragment: Fragment): String = fragment.javaClass.simpleName

/** A click listener that ignores repeated taps in quick succession. */
fun View.setDebouncedClickListener(action: (View) -> Unit) = ViewUtils.setDebouncedClick(this) { action(this) }
