package image

/** Asks the create page to open the image picker for its reference image. */
class ImageSelectEvent
