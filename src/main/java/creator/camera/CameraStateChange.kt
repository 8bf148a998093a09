package creator.camera

import app.creator.request.CameraOption

/** A camera panel's change to the page's camera setting: the [option] it now holds. */
data class CameraStateChange(val option: CameraOption)
