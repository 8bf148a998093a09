/*
 * Binds the free-motion panel's views by id and wires its close button to the fragment in
 * [fragment]. The list gets a vertical layout manager at construction, so an adapter can be
 * attached straight away. Callers build it through [bind] from an inflated root.
 */
package com.pelneren.moss.business.creator.impl.databinding

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R
import creator.motionfree.MotionFreeFragment

/** The free-motion panel's layout: its selection hint, its close button and its list of motions. */
class CreatorBottomPanelMotionFreeFragmentBinding private constructor(private val root: View) : ViewBinding {
    /**
     * Each lookup is forced non-null, so binding a layout that lacks one of these ids throws at
     * once.
     */
    val selectionHint: TextView = root.findViewById(R.id.selection_hint)!!
    val recyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.q7)!!.apply {
        layoutManager = LinearLayoutManager(root.context)
    }
    var lifecycleOwner: LifecycleOwner? = null
    var fragment: MotionFreeFragment? = null

    init {
        // [fragment] is read when the tap happens, so it may be set after binding; a tap before
        // then does nothing.
        root.findViewById<View>(R.id.motion_close)!!.setOnClickListener { fragment?.closePanel() }
    }

    fun executePendingBindings() = Unit

    override fun getRoot(): View = root

    companion object {
        fun bind(view: View) = CreatorBottomPanelMotionFreeFragmentBinding(view)
    }
}
