package creator.crop

import app.generation.ImageData

/** The image sheet's actions: a history picture, the album, the camera, the full-screen preview. */
interface SelectImageActionListener {
    fun onHistoryImageClick(image: ImageData)

    fun onUploadClick()

    fun onTakePhoto()

    fun onPreviewImage(image: ImageData, imageList: List<ImageData>)
}
