package creator.image.vm

import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import app.common.model.CropImageInfo
import app.common.util.ApiResponse
import app.generation.BrariTorParam
import app.generation.CreateStepHandler
import app.generation.ImageData

/**
 * The image steps of a creation: checking a picked image, uploading it (after a check and a
 * scale), detecting the subject on an uploaded one, and the step handler (crop, detection pages)
 * bound to the fragment that runs them.
 */
interface BridgeApi {
    fun getDelegate(): CreateStepHandler?

    fun setDelegate(delegate: CreateStepHandler?)

    fun bindFragment(fragment: Fragment)

    suspend fun uploadImage(uri: Uri, originFileId: String?, extra: Map<String, Any?>? = null): ApiResponse<CropImageInfo>

    suspend fun uploadWithDetectFace(context: Context, uri: Uri, extra: Map<String, Any?>? = null): ApiResponse<Uri>

    suspend fun checkAndUploadImage(
        context: Context,
        imageUri: Uri,
        originFileId: String?,
        maxShortSide: Int? = null,
        extra: Map<String, Any?>? = null,
    ): ApiResponse<CropImageInfo>

    suspend fun checkImageValid(context: Context, uri: Uri): ApiResponse<String>

    suspend fun detectFace(context: Context, fileId: String): ApiResponse<String?>

    suspend fun awaitFaceDetection(param: BrariTorParam): ImageData?
}
