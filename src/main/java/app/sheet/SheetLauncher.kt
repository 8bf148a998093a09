/*
 * Opens one of two image-selection bottom sheets for a generation request, chosen by the request's
 * create type. I2V and AGENT_TEMPLATE go to SelectImageFragment2, and every other type goes to
 * SelectImageFragment. Both are shown on the activity's supportFragmentManager with the same param
 * and event model. Each forwards the sheet's ApiResponse to the caller's callback.
 */
package app.sheet

import androidx.fragment.app.FragmentActivity
import app.common.util.ApiResponse
import app.generation.CreateType
import app.generation.ImageData
import app.generation.SelectImageParam
import creator.crop.SelectImageFragment
import creator.crop.SelectImageFragment2
import event.EventModel

object SheetLauncher {

    private fun showImage2ImageSelectServerPopupWindow(
        param: SelectImageParam,
        activity: FragmentActivity,
        eventModel: EventModel?,
        callback: ((ApiResponse<ImageData>) -> Unit)?
    ) {
        SelectImageFragment.show(
            activity.supportFragmentManager,
            param,
            eventModel
        ) {
            callback?.invoke(it)
        }
    }

    private fun showImage2VideoSelectServerPopupWindow(
        param: SelectImageParam,
        activity: FragmentActivity,
        eventModel: EventModel?,
        callback: ((ApiResponse<ImageData>) -> Unit)?
    ) {
        SelectImageFragment2.show(
            activity.supportFragmentManager,
            param,
            eventModel
        ) {
            callback?.invoke(it)
        }
    }

    /**
     * The public entry point; a null callback means the selected image result is dropped.
     */
    fun showDialog(
        param: SelectImageParam,
        activity: FragmentActivity,
        eventModel: EventModel?,
        callback: ((ApiResponse<ImageData>) -> Unit)?
    ) {
        // Any create type not listed here, including new ones, falls through to the image-to-image
        // sheet.
        when (param.type) {
            CreateType.I2V, CreateType.AGENT_TEMPLATE -> showImage2VideoSelectServerPopupWindow(param, activity, eventModel, callback)
            else -> showImage2ImageSelectServerPopupWindow(param, activity, eventModel, callback)
        }
    }

}
