/*
 * Opens a preview screen for a list of images at a given position, passing the images, selection
 * options, index and optional event parameters through the intent. createFragment hands that whole
 * intent to PreviewFragment.newInstance.
 */
package com.pelneren.moss.business.creator.impl.preview.ui

import android.content.Context
import android.content.Intent
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.util.findActivity
import app.generation.ImageData
import app.generation.SelectImageParam
import event.EventModel
import app.ui.setEventParams

class CreatorImagePreviewActivity: ContainerActivity<PreviewFragment>() {
    override fun isImmersive() = true
    override fun createFragment(): PreviewFragment {
        val intent = intent
        return PreviewFragment.newInstance(intent)
    }

    companion object {
        const val KEY_IMAGE = "_key_image"
        const val KEY_INDEX = "_key_index"
        const val KEY_IMAGE_OPTION = "_key_image_option"

        fun startPreview(
            context: Context,
            index: Int,
            image: List<ImageData>,
            option: SelectImageParam,
            eventModel: EventModel? = null
        ) {
             // When no activity can be found from the context, nothing is started and no error is
             // raised.
             context.findActivity()?.let {
                Intent(context, CreatorImagePreviewActivity::class.java).apply {
                    // The list is copied into an ArrayList because this extra requires that type.
                    putParcelableArrayListExtra(KEY_IMAGE, ArrayList(image))
                    putExtra(KEY_IMAGE_OPTION, option)
                    putExtra(KEY_INDEX, index)
                    eventModel?.let {
                        setEventParams(it)
                    }
                    // Here it is the activity from the outer let, since the inner let's it, the
                    // event model, is out of scope.
                    it.startActivity(this)
                }
            }
        }
    }
}
