package creator.image.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.generation.UgcCropParam
import app.paging.StateViewModel

/**
 * 裁剪页面VM
 */
class CropViewModel(val cropParam: UgcCropParam) : StateViewModel(), BridgeApi by BaseImageOptionImpl() {

	/**
	 * Factory so the provider can pass a crop parameter; any requested class gets a CropViewModel.
	 */
	class CropViewModelFactory(private val cropParam: UgcCropParam) : ViewModelProvider.Factory {
		@Suppress("UNCHECKED_CAST")
		override fun <T : ViewModel> create(modelClass: Class<T>): T = CropViewModel(cropParam) as T
	}
}
