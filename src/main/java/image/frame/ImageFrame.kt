/*
 * Pairs an ImageData value with an integer index that defaults to zero.
 */
package image.frame

import app.generation.ImageData

class ImageFrame(val newImage: ImageData, val index: Int = 0)
