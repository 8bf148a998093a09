/*
 * Checks, resizes and uploads local images for a creation flow, then runs face detection or a
 * fragment-driven step on the result. checkAndUploadImage runs checkImageValid (size, MIME type,
 * aspect ratio), then processImageForUpload (keep the JPEG or re-encode it), then uploadImage.
 * uploadWithDetectFace runs uploadImage and then detectFace. awaitFaceDetection needs bindFragment
 * to have run first, because it returns null when there is no stored fragment or delegate.
 * Failures come back as ApiResponse.failure carrying a message.
 */
package creator.image.vm

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import app.AppContext
import service.ServiceLocator
import app.common.media.FileSizeUtils
import app.common.media.MediaType
import app.common.media.MediaUtils
import app.common.model.CropImageInfo
import network.result.isSuccess
import network.result.errorMessage
import app.common.util.ApiResponse
import app.upload2.OssUploader
import app.common.util.ImageProcessor
import app.common.util.ImageTypeResolver
import app.creation.CreateFlow
import app.generation.CreateStepHandler
import app.generation.ImageData
import app.generation.BrariTorParam
import app.upload.fromUri
import com.pelneren.moss.business.creator.impl.CreatorRes
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import creator.repo.UgcRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.LogChannel
import log.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** 基础图片处理实现类 */
class BaseImageOptionImpl : BridgeApi {

    /**
     * Set directly through setDelegate or replaced by bindFragment; awaitFaceDetection reads it.
     */
    private var delegate: CreateStepHandler? = null
    /**
     * Kept so that awaitFaceDetection can check the fragment is still alive before it starts a
     * step.
     */
    private var fragment: Fragment? = null

    override fun setDelegate(delegate: CreateStepHandler?) {
        this.delegate = delegate
    }
    override fun getDelegate() = delegate

    override fun bindFragment(fragment: Fragment) {
        this.fragment = fragment
        // Replaces any delegate set earlier with a step handler built for this fragment.
        setDelegate(ServiceLocator.get(CreateFlow::class.java).createFragmentStepHandler(fragment))
    }

    override suspend fun uploadImage(
        uri: Uri,
        originFileId: String?,
        extra: Map<String, Any?>?
    ): ApiResponse<CropImageInfo> {
        // 判断是否远程资源
        if (uri.scheme?.startsWith("http") == true) {
            // A scheme starting with "http" matches both http and https. Such a uri skips upload
            // and is returned as is, with an empty fileId when originFileId is null.
            Logger.warn(LogChannel, TAG) { "uploadImage https scheme uri:$uri" }
            return ApiResponse.success(
                CropImageInfo(
                    fileId = originFileId ?: "",
                    imageUrl = uri.toString()
                )
            )
        }
        // 上传文件
        val resp = withContext(Dispatchers.IO) {
            // runCatching catches errors from resolving the file and from the upload, both on the
            // IO dispatcher. The pair holds the file name and the uploaded URL, and the URL may be
            // null.
            runCatching { uri.fromUri().let { file -> file.name to OssUploader.getOrCreate(AppContext.context).uploadFile(file.path) } }
        }
        if (resp.isFailure) {
            Logger.warn(LogChannel, TAG) { "uploadImage image failed errMsg:${resp.exceptionOrNull()?.message}" }
            return ApiResponse.failure(resp.exceptionOrNull()?.message ?: ColorUtils.getString(CreatorRes.StringIds.UNKNOWN_ERROR))
        }
        // A null uploaded URL counts as failure. On success the fileId is the local file name, not
        // originFileId.
        return resp.getOrNull()?.takeIf { it.second != null }?.let {
            ApiResponse.success(
                CropImageInfo(
                    fileId = it.first,
                    imageUrl = it.second
                )
            )
        } ?: ApiResponse.failure(ColorUtils.getString(CreatorRes.StringIds.UNKNOWN_ERROR))
    }

    override suspend fun uploadWithDetectFace(context: Context, uri: Uri, extra: Map<String, Any?>?): ApiResponse<Uri> {
        // Remote uris are rejected here, whereas uploadImage would pass them through without
        // uploading.
        if (ImageTypeResolver.isRemote(uri)) {
            return ApiResponse.failure("uri is remote resource")
        }

        // 上传文件
        val imageUploadResp = uploadImage(uri = uri, originFileId = null, extra = extra)
        if (!imageUploadResp.isSuccess || imageUploadResp.data == null) {
            return ApiResponse.failure("upload image failed")
        }
        // 上传成功后检测脸部
        val imageDetectResp = detectFace(context, imageUploadResp.data!!.fileId.orEmpty())
        // The face id is only checked, never returned. Detection uses the uploaded fileId, which
        // is an empty string if it is missing, and success yields the uploaded image URL as a Uri.
        if (!imageDetectResp.isSuccess) {
            return ApiResponse.failure("detect face failed")
        }
        return ApiResponse.success(imageUploadResp.data!!.imageUrl.orEmpty().toUri())
    }

    override suspend fun checkAndUploadImage(
        context: Context,
        imageUri: Uri,
        originFileId: String?,
        maxShortSide: Int?,
        extra: Map<String, Any?>?,
    ): ApiResponse<CropImageInfo> {
        // 1. 有效性校验
        val validResult = checkImageValid(context, imageUri)
        // The first failed check decides the message; the checks run in order: size, then format,
        // then ratio.
        if (!validResult.isSuccess) {
            Logger.error(LogChannel, TAG) { "handleImageSelection uri:$imageUri error: ${validResult.message}" }
            return ApiResponse.failure(validResult.message ?: ColorUtils.getString(CreatorRes.StringIds.UNKNOWN_ERROR))
        }

        val mimeType = validResult.data
        if (mimeType == null) {
            Logger.error(LogChannel, TAG) { "checkImageValid mimeType null" }
            return ApiResponse.failure(ColorUtils.getString(CreatorRes.StringIds.UNKNOWN_ERROR))
        }

        // 2. 处理图片，取短边等比缩放
        val finalUri = processImageForUpload(context = AppContext.context, imageUri, mimeType, maxShortSide, )
        // Processing uses the application context rather than the context passed in.
        if (finalUri == null) {
            Logger.error(LogChannel, TAG) { "processImageForUpload finalUri null" }
            return ApiResponse.failure(ColorUtils.getString(CreatorRes.StringIds.UNKNOWN_ERROR))
        }

        // 3. 上传
        return uploadImage(uri = finalUri, originFileId = originFileId, extra = extra)
    }

    override suspend fun checkImageValid(context: Context, uri: Uri): ApiResponse<String> =
        withContext(Dispatchers.IO) {
            try {
                // 1. 文件大小
                val size = FileSizeUtils.getSize(uri, context)
                // An unknown size is rejected the same way as an oversized one. The limit is 20 ×
                // 1024 × 1024 = 20,971,520 bytes.
                if (size == null || size > MAX_FILE_SIZE) {
                    return@withContext ApiResponse.failure(ColorUtils.getString(CreatorRes.StringIds.IMAGE_SIZE_INVALID))
                }

                // 2. 格式
                val mimeType = MediaUtils.getMediaInfo(context, uri, MediaType.Image)?.mimeTypes?.firstOrNull()
                // The match is by substring, so "image/jpeg" passes through "jpeg". On success the
                // full MIME string is returned.
                if (mimeType == null || !SUPPORTED_EXTENSIONS.any { mimeType.contains(it, ignoreCase = true) }) {
                    return@withContext ApiResponse.failure(ColorUtils.getString(CreatorRes.StringIds.IMAGE_FORMAT_UNSUPPORTED))
                }

                // 3. 分辨率/宽高比
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // inJustDecodeBounds reads only the header and allocates no pixels. If the stream
                // cannot be opened, the width and height stay unfilled and the next check rejects
                // them.
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
                val width = options.outWidth.toFloat()
                val height = options.outHeight.toFloat()
                if (width <= 0 || height <= 0) {
                    return@withContext ApiResponse.failure(ColorUtils.getString(CreatorRes.StringIds.IMAGE_RATIO_INVALID))
                }
                // Both bounds are inclusive. For example, 1000×400 gives 2.5 and is accepted,
                // while 1000×399 gives about 2.506 and is rejected.
                val whRatio = width / height
                if (whRatio > MAX_ASPECT_RATIO || whRatio < MIN_ASPECT_RATIO) {
                    return@withContext ApiResponse.failure(ColorUtils.getString(CreatorRes.StringIds.IMAGE_RATIO_INVALID))
                }

                ApiResponse.success(mimeType)
            } catch (e: Exception) {
                // Any exception thrown by the checks becomes the generic unknown-error failure.
                Logger.error(LogChannel, TAG) { "checkImageValid failed: ${e.message}" }
                ApiResponse.failure(ColorUtils.getString(CreatorRes.StringIds.UNKNOWN_ERROR))
            }
        }


    override suspend fun detectFace(context: Context, fileId: String): ApiResponse<String?> {
        val resp = UgcRepo.detectFace(fileId)
        // A successful response with an empty faceId still counts as failure. The message is the
        // repo's error text, or an empty string when there is none.
        if (resp.isSuccess() && resp.data?.faceId.isNullOrEmpty().not()) {
            Logger.info(TAG) { "detectFace success:${resp.data}" }
            return ApiResponse.success(resp.data?.faceId)
        }
        return ApiResponse.failure(resp.errorMessage() ?: "")
    }

    override suspend fun awaitFaceDetection(param: BrariTorParam): ImageData? {
        // Each missing precondition returns null without suspending: no delegate, no fragment, or
        // a fragment that is no longer alive.
        if (getDelegate() == null) return null
        val fragment = fragment ?: return null
        if (!FragmentUtils.isAlive(fragment)) return null
        // Suspends until startBrariTor calls back. The callback must fire exactly once: with no
        // call the coroutine never resumes, and a second resume throws IllegalStateException.
        return suspendCoroutine {
            val imageData = param.image
            getDelegate()!!.startBrariTor(param) { result ->
                val data = result?.let { rect ->
                    imageData.copy(
                        id = rect.characterId ?: imageData.id,
                        url = rect.imageUrl ?: imageData.url,
                    )
                }
                // A null result resumes with null. Otherwise the image is copied, taking
                // characterId and imageUrl only where they are non-null.
                it.resume(data)
            }
        }
    }

    private suspend fun processImageForUpload(
        context: Context,
        originUri: Uri,
        mimeType: String,
        maxShortSide: Int?,
    ): Uri? {
        // JPEG is recognised only by the "jpeg" substring of the MIME type.
        val isJpeg = mimeType.contains(EXT_JPEG, ignoreCase = true)

        // If scaleBitmap or decodeBitmap returns null, the whole method returns null.
        val bitmap = if (maxShortSide != null) {
            val dims = ImageProcessor.getDimensions(originUri, context)
            when {
                // A JPEG within the limit is returned untouched. For example, with maxShortSide
                // 1080, a 1080×1920 JPEG passes as is, while a PNG of the same size is still
                // scaled and re-encoded.
                dims != null && isJpeg && dims.shortSide <= maxShortSide -> return originUri
                dims != null -> ImageProcessor.scaleBitmap(originUri, context, maxShortSide)
                else -> {
                    Logger.error(LogChannel, TAG) { "getImageDimensions null uri:$originUri" }
                    return null
                }
            }
        } else {
            // With no size limit, a JPEG is kept unchanged and any other format is decoded and
            // re-encoded.
            if (isJpeg) return originUri
            ImageProcessor.decodeBitmap(originUri, context)
        } ?: return null

        // The bitmap is written as JPEG at quality 95, and the Uri of the saved file is returned.
        return ImageProcessor.saveBitmap(
            bitmap,
            context,
            Bitmap.CompressFormat.JPEG,
            95
        )
    }

    companion object {
        private const val TAG = "BaseImageOptionImpl"
        const val EXT_JPG = "jpg"
        const val EXT_JPEG = "jpeg"
        const val EXT_PNG = "png"
        const val EXT_WEBP = "webp"
        const val EXT_HEIF = "heif"
        const val EXT_HEIC = "heic"

        /**
         * These values are matched as case-insensitive substrings of the MIME type, not as file
         * extensions.
         */
        private val SUPPORTED_EXTENSIONS = setOf(
            EXT_JPG,
            EXT_JPEG,
            EXT_PNG,
            EXT_WEBP,
            EXT_HEIF,
            EXT_HEIC
        )
        private const val MAX_FILE_SIZE = 20L * 1024L * 1024L // 20MB
        /**
         * These bound width divided by height: 2.5 is 5:2 landscape and 0.4 is 2:5 portrait.
         */
        private const val MAX_ASPECT_RATIO = 2.5f
        private const val MIN_ASPECT_RATIO = 0.4f
    }
}
