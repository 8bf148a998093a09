/*
 * Bridges creation steps to two result-returning screens from inside a fragment: startCrop and
 * startBrariTor store the caller's callback and then launch the matching contract, and the
 * registered result handler passes the parsed result to that stored callback. Only one callback
 * per kind is held, so starting the same step again before a result arrives replaces the earlier
 * callback, which is then never called.
 */
package com.pelneren.moss.business.creator.impl.image.ui

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import com.pelneren.moss.business.creator.impl.detect.ui.BrariTorActivity
import subject.DetectedSubject
import app.generation.CreateStepHandler
import app.generation.BrariTorParam
import app.generation.UgcCropParam
import app.generation.UgcCropResult

class FragmentImageLauncher(val fragment: Fragment) : CreateStepHandler {
    /**
     * Both launchers register as the object is built, and AndroidX only accepts registration early
     * in the fragment's lifecycle, so this object must be created before the fragment is created.
     */
    private var cropLauncher: ActivityResultLauncher<UgcCropParam> = fragment.registerForActivityResult(UgcCropImageActivity.createContract()) { onCropResult(it) }
    private var detectLauncher: ActivityResultLauncher<BrariTorParam> = fragment.registerForActivityResult(BrariTorActivity.Companion.createContract()) { onDetectResult(it) }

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
        try {
            detectLauncher.launch(param)
        } catch (ignored: Exception) { }
    }
}
