package app.generation

import subject.DetectedSubject

/**
 * Runs the creation steps that need a page of their own and hands back their result: cropping
 * (and uploading) a picked image, and detecting the subjects on a reference image.
 */
interface CreateStepHandler {

    /** Opens the crop page for [param]; [callback] gets the crop result. */
    fun startCrop(param: UgcCropParam, callback: (UgcCropResult) -> Unit)

    /** Opens subject detection for [param]; [callback] gets the chosen subject, or null. */
    fun startBrariTor(param: BrariTorParam, callback: (DetectedSubject?) -> Unit)
}
