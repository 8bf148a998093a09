package creator.image.vm

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.generation.UgcCropParam
import app.paging.StateViewModel

/**
 * 裁剪页面VM
 */
class CropViewModel(val cropParam: UgcCropParam) : StateViewModel(), BridgeApi by BaseImageOptionImpl() {

	@JvmName("cropParamOf")
	fun getCropParam(): UgcCropParam = cropParam

	/** Checks, scales (short side at most [category] pixels) and uploads the cropped picture. */
	suspend fun uploadImage(context: Context, uri: Uri, func: String?, category: Int?, extraParams: Map<String, Any?>?) =
		checkAndUploadImage(context, uri, func, category, extraParams)

	/** Subject detection on the uploaded file [fileId]: the subject's address on success. */
	suspend fun detectSubject(context: Context, fileId: String) = detectFace(context, fileId)

	/**
	 * Factory so the provider can pass a crop parameter; any requested class gets a CropViewModel.
	 */
	class CropViewModelFactory(private val cropParam: UgcCropParam) : ViewModelProvider.Factory {
		@Suppress("UNCHECKED_CAST")
		override fun <T : ViewModel> create(modelClass: Class<T>): T = CropViewModel(cropParam) as T
	}
}
