/*
 * Binds the motion-template panel's views by id. The list is laid out as a grid at construction.
 * The close button calls the fragment in [fragment], which is read when the tap happens, so it may
 * be set after binding and taps before then are ignored.
 */
package com.pelneren.moss.business.creator.impl.databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R
import creator.motionfree.MotionTemplateFragment

/** The motion-template panel's layout: its close button and its four-column grid of templates. */
class CreatorBottomPanelMotionTemplateFragmentBinding private constructor(private val root: View) : ViewBinding {
    val recyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.q7)!!.apply {
        // Four columns, so twelve templates fill three rows.
        layoutManager = GridLayoutManager(root.context, 4)
    }
    var lifecycleOwner: LifecycleOwner? = null
    var fragment: MotionTemplateFragment? = null

    init {
        root.findViewById<View>(R.id.motion_close)!!.setOnClickListener { fragment?.closePanel() }
    }

    fun executePendingBindings() = Unit

    override fun getRoot(): View = root

    companion object {
        fun bind(view: View) = CreatorBottomPanelMotionTemplateFragmentBinding(view)
    }
}
