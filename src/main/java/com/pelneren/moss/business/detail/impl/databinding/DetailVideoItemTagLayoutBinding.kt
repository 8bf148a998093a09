/*
 * Wraps one inflated tag chip. Setting [viewModel] writes the tag's label into the title and hides
 * the title when there is no label; [getRoot] returns the chip's root view.
 */
package com.pelneren.moss.business.detail.impl.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.video.actionbutton.VideoTag
import com.pelneren.moss.business.detail.impl.R

/**
 * One video tag chip (layout detail_video_item_tag_layout): its label, then its images, which the
 * tag delegate adds to [contentLayout].
 */
class DetailVideoItemTagLayoutBinding private constructor(private val rootView: View) : ViewBinding {
    val contentLayout: LinearLayout = rootView.findViewById(R.id.tag_content_layout)!!
    private val titleText: TextView = rootView.findViewById(R.id.tag_title_text)!!

    var viewModel: VideoTag? = null
        set(value) {
            field = value
            titleText.text = value?.label
            // A null tag or a blank label, such as "  ", hides the title with GONE, so it takes up
            // no space in the chip.
            titleText.visibility = if (value?.label.isNullOrBlank()) View.GONE else View.VISIBLE
        }

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): DetailVideoItemTagLayoutBinding =
            DetailVideoItemTagLayoutBinding(inflater.inflate(R.layout.detail_video_item_tag_layout, null, false))
    }
}
