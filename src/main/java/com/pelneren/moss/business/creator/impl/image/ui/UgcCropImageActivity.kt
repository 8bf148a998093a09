/*
 * Hosts the crop fragment in a container activity and exposes it as an ActivityResultContract from
 * UgcCropParam to UgcCropResult. createIntent writes the parameter into the intent, plus event
 * parameters when present, createFragment copies both into the fragment's arguments, and
 * parseResult reads the returned image back. Cancellation, a null intent and an OK result with no
 * image all yield the same empty result, so callers always receive a non-null value.
 */
package com.pelneren.moss.business.creator.impl.image.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.os.bundleOf
import com.pelneren.moss.common.ui.activity.ContainerActivity
import creator.crop.UgcCropImageFragment
import app.generation.ImageData
import app.generation.UgcCropParam
import app.generation.UgcCropResult
import app.ui.getEventParams
import app.ui.putEventParams
import app.ui.setEventParams

class UgcCropImageActivity : ContainerActivity<UgcCropImageFragment>() {

    companion object {
        fun createContract(): ActivityResultContract<UgcCropParam, UgcCropResult> {
            return CropContract()
        }

        private fun putCropParam(param: UgcCropParam, intent: Intent) {
            // The same key is read back in createFragment, so the two must stay in step.
            intent.putExtra("_key_crop_param", param)
        }
        private fun emptyResult(): UgcCropResult {
            // A new object is built on each call, with Uri.EMPTY as its uri.
            val empty = ImageData("", "", null, null, null, false, null, null, null)
            return UgcCropResult(Uri.EMPTY, empty)
        }

        // Falls back to an empty result when no remote image was returned.
        private fun extractResult(data: Intent): UgcCropResult {
            return data.getParcelableExtra("_key_remote_image") ?: emptyResult()
        }

        private class CropContract : ActivityResultContract<UgcCropParam, UgcCropResult>() {
            override fun createIntent(context: Context, input: UgcCropParam): Intent {
                return UgcCropImageActivity.createIntent(context, input)
            }

            override fun parseResult(resultCode: Int, intent: Intent?): UgcCropResult {
                // Both conditions are needed: any result code other than RESULT_OK, or a missing
                // intent, falls through to the empty result.
                return if (intent != null && resultCode == Activity.RESULT_OK) {
                    extractResult(intent)
                } else {
                    emptyResult()
                }
            }
        }

        fun createIntent(context: Context, param: UgcCropParam): Intent {
            val intent =  Intent(context, UgcCropImageActivity::class.java)
            putCropParam(param, intent)
            param.eventModelValue?.let {
                intent.setEventParams(it)
            }
            return intent
        }
    }


    override fun isImmersive() = true
    override fun createFragment(): UgcCropImageFragment {
        return UgcCropImageFragment().apply {
            val bundle = bundleOf(
                "_key_crop_param" to intent.getParcelableExtra<Parcelable>("_key_crop_param")
            )
            bundle.putEventParams(intent?.getEventParams())
            arguments = bundle
        }
    }
}
