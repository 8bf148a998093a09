/*
 * Binds the subject image sheet's views by id and fills them from a fragment. [setFragment] copies
 * the scene title and the tips mode and sends the tips, upload and camera taps to the fragment's
 * handlers. The list is set up as a grid at construction.
 */
package com.pelneren.moss.business.creator.impl.databinding

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding.BottomSheetPeekLayout
import com.pelneren.moss.business.creator.impl.R
import creator.crop.SelectImageFragment

/** The subject image sheet's layout: its title and tips, the list, the album and camera buttons call the fragment. */
internal class CreatorSelectImageFragmentBinding private constructor(private val root: View) : ViewBinding {
    val bottomSheet: BottomSheetPeekLayout = root.findViewById(R.id.select_subject_sheet)!!
    val title: TextView = root.findViewById(R.id.select_subject_title)!!
    val tips: View = root.findViewById(R.id.select_subject_tips)!!
    val contentLayout: View = root.findViewById(R.id.select_subject_content)!!
    val recyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.select_subject_list)!!.apply {
        // Three columns, so seven images take three rows, the last row holding one.
        layoutManager = GridLayoutManager(root.context, 3)
    }
    val btnUpload: View = root.findViewById(R.id.select_subject_upload)!!
    val btnCamera: View = root.findViewById(R.id.select_subject_camera)!!
    var lifecycleOwner: LifecycleOwner? = null

    /**
     * Reads the title and tips mode only at the time of the call, so later changes on the fragment
     * show only after calling it again. Each call replaces the three click listeners.
     */
    fun setFragment(fragment: SelectImageFragment) {
        title.text = fragment.getSceneTitle()
        tips.visibility = if (fragment.isTipsMode()) View.VISIBLE else View.GONE
        tips.setOnClickListener { fragment.onClickS2vTips() }
        btnUpload.setOnClickListener { fragment.onUploadImageClick() }
        btnCamera.setOnClickListener { fragment.onTakePhoto() }
    }

    fun executePendingBindings() = Unit

    override fun getRoot(): View = root

    companion object {
        fun bind(view: View) = CreatorSelectImageFragmentBinding(view)
    }
}
