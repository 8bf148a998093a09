/*
 * Does the same crop and subject-detection bridging for an activity host: each start call stores
 * its callback and launches the contract, and the result handler passes the parsed result to that
 * callback once. A result that arrives while no callback is stored is dropped.
 */
package com.pelneren.moss.business.creator.impl.image.ui

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import com.pelneren.moss.business.creator.impl.detect.ui.BrariTorActivity
import subject.DetectedSubject
import app.generation.CreateStepHandler
import app.generation.BrariTorParam
import app.generation.UgcCropParam
import app.generation.UgcCropResult

class ImageActionLauncher(activity: FragmentActivity) : CreateStepHandler {
    /**
     * Registration happens as fields initialise, so the activity must build this object before it
     * reaches STARTED, which AndroidX enforces.
     */
    private var cropLauncher: ActivityResultLauncher<UgcCropParam> = activity.registerForActivityResult(UgcCropImageActivity.createContract()) { onCropResult(it) }
    private var detectLauncher: ActivityResultLauncher<BrariTorParam> = activity.registerForActivityResult(BrariTorActivity.Companion.createContract()) { onDetectResult(it) }

    private var cropCallback: ((UgcCropResult) -> Unit)? = null
    private var detectCallback: ((DetectedSubject?) -> Unit)? = null

    // Each callback is delivered once and then cleared.
    private fun onCropResult(result: UgcCropResult) {
        cropCallback?.let {
            it(result)
            cropCallback = null
        }
    }
    private fun onDetectResult(result: DetectedSubject?) {
        detectCallback?.let {
            it(result)
            detectCallback = null
        }
    }

    override fun startCrop(param: UgcCropParam, callback: (UgcCropResult) -> Unit) {
        cropCallback = callback
        cropLauncher.launch(param)
    }

    override fun startBrariTor(param: BrariTorParam, callback: (DetectedSubject?) -> Unit) {
        detectCallback = callback
        // A second launch before the first result replaces detectCallback, so only the newest
        // caller hears back.
        detectLauncher.launch(param)
    }
}
