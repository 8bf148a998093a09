package imagecrop

import androidx.fragment.app.Fragment

/**
 * Every method has an empty default body, so implementers override only the callbacks they need.
 */
interface ImageCropListener {

    /**
     * Called when an image crop is requested.
     *
     * @param fragment  The fragment which trigger the event.
     * @param args  Crop params.
     */
    fun onImageCropRequested(fragment: Fragment, args: ImageCropArgs){}

    /**
     * Listener that keeps the default behaviour.
     */
    class DefaultImageCropListener : ImageCropListener
}
