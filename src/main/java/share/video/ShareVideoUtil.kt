/*
 * Downloads a list of remote files and registers each one in the shared media collection so it
 * appears in the gallery. Each entry point first requests the write permission that older Android
 * versions need. It then shows a loading state in the fragment's lifecycle scope, calls
 * downloadVideoToGallery for each URL on the IO dispatcher, and completes a Deferred with the URIs
 * that were saved. downloadVideoToGallery fetches each file through one lazily built HTTP client,
 * asks insertMediaStoreEntry for a media entry, and copies the response body into it. Callers
 * await the returned Deferred, which is cancelled when a permission is denied.
 */
package share.video

import android.Manifest
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.lifecycle.lifecycleScope
import app.AppContext
import com.pelneren.moss.business.share.impl.R
import com.pelneren.moss.common.util.getString
import com.pelneren.moss.common.util.isActive
import com.pelneren.moss.common.util.isUrl
import com.pelneren.moss.common.util.simpleClassName
import com.pelneren.moss.common.util.showToast
import coroutine.AppDispatchers
import ui.dialog.LoadDialogFragment
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.paging.LoadFragment
import app.paging.LoadingState
import log.Logger
import network.manager.NetworkManager
import okhttp3.Request
import app.ui.PermissionResultListener
import service.ServiceLocator
import app.settings.AppSettingService
import app.settings.SettingAction
import java.io.File

internal object ShareVideoUtil {
    /**
     * Built on first use by getHttpClient and reused for every later download; lazy's default mode
     * synchronizes that first creation across threads.
     */
    private val httpClientLazy =
        lazy {
            createHttpClient()
        }

    private fun createHttpClient() = NetworkManager.createEmptyClient()

    private fun getHttpClient() = httpClientLazy.value

    /**
     * Returns a content URI for a new media entry describing file, or null when the insert fails.
     * Only metadata is written here; the caller copies the bytes through the returned URI.
     */
    private fun insertMediaStoreEntry(context: Context, file: File): Uri? {
        val contentValues = ContentValues()
        
        // Q is API 29; from there the entry is placed by RELATIVE_PATH, so no directory has to
        // exist on disk.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 直接指定 DCIM 目录
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/hailuo")
        } else {
            // Android 9 及以下使用传统文件路径，并确保目录存在
            val picturePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val picPublicDirectory = File(picturePublicDirectory, "hailuo")
            // The directory is created when missing; if mkdirs fails, the IllegalArgumentException
            // escapes to downloadVideoToGallery, whose catch turns it into a null result.
            if (!picPublicDirectory.exists()) {
                val result = picPublicDirectory.mkdirs()
                if (!result)  {
                    throw IllegalArgumentException("Create file error")
                }
            }
            // Before Q the entry is tied to an absolute file path through the DATA column, taken
            // from the file passed in.
            contentValues.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        }
        
        // 根据文件扩展名确定MIME类型，默认为MP4
        val extension = file.extension
        // A missing or unknown extension falls back to video/mp4; for example "mp4" maps to
        // video/mp4, while "png" maps to image/png.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "video/mp4"
        
        contentValues.put(MediaStore.MediaColumns.TITLE, file.name)
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, so a clock reading of 5,000,000
        // ms stores 5000 here.
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
        
        // 根据文件类型选择正确的媒体库 URI
        val uri = if (mimeType == "video/mp4") {
            context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
        } else {
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        }
        
        if (uri == null) {
            Log.e("VideoDownloader", "Failed to insert video into MediaStore")
        }
        return uri
    }

    /**
     * 通用的文件下载和保存方法
     */
    internal fun downloadContentAndSaveToAlbum(fragment: LoadDialogFragment, urls: List<String>): Deferred<List<Uri>> {
        // Completed once with the saved URIs or cancelled on denial; a caller's await is what
        // waits for the whole flow.
        val result = CompletableDeferred<List<Uri>>()
        // TIRAMISU is API 33; from there no permission is requested, and an empty grantResults
        // passes the loop below, so the download proceeds.
        val permissionNeed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf()
        } else {
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        fragment.requestPermissions2(fragment, permissionNeed, true, object : PermissionResultListener {
            override fun onResult(permissions: Array<out String>, grantResults: IntArray) {
                // If any permission is denied, this returns before the coroutine starts, and result
                // is cancelled, so a caller awaiting it ends there.
                for (grant in grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        showToast(R.string.permission_denied)
                        result.cancel()
                        return
                    }
                }

                // The blocking downloads are moved to the IO dispatcher below, so this coroutine
                // only handles the loading UI, logging and completing result.
                fragment.lifecycleScope.launch {
                    fragment.showLoading(fragment, LoadingState(getString(R.string.downloading)))
                    Logger.info(this.simpleClassName()) { "开始下载" }
                    val downloadedFiles = withContext(AppDispatchers.io()) {
                        buildList {
                            // URLs that fail isUrl, and any URL reached after the fragment stops
                            // being active, are skipped without adding an entry to the list.
                            urls.forEach { videoUrl ->
                                if (fragment.isActive && videoUrl.isUrl()) {
                                    val extension = videoUrl.substringAfterLast(".")
                                    val uri = downloadVideoToGallery(
                                        fragment.requireContext(),
                                        videoUrl,
                                        "hailuo_${System.currentTimeMillis()/1000}.${extension}"
                                    )
                                    // A failed download still adds a null here, so the list holds
                                    // one slot per attempted URL until filterNotNull removes the
                                    // failures.
                                    add(uri)
                                }
                            }
                        }
                    }
                    
                    Logger.info(this.simpleClassName()) { "下载结束：$downloadedFiles" }
                    
                    // 记录下载动作
                    ServiceLocator.get(AppSettingService::class.java).registerAction(SettingAction.Download)
                    
                    // Only successful URIs reach the caller; with three URLs and one failed
                    // download, the caller gets two.
                    result.complete(downloadedFiles.filterNotNull())
                    fragment.hideLoading(fragment)
                }
            }
        })
        return result
    }

    /**
     * 通用的文件下载和保存方法
     */
    internal fun downloadContentAndSaveToAlbum(fragment: LoadFragment, urls: List<String>): Deferred<List<Uri>> {
        // Follows the same flow as the LoadDialogFragment overload, but for a LoadFragment, and it
        // does not register the Download action.
        val result = CompletableDeferred<List<Uri>>()
        val permissionNeed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf()
        } else {
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        fragment.requestPermissions2(fragment, permissionNeed, true, object : PermissionResultListener {
            override fun onResult(permissions: Array<out String>, grantResults: IntArray) {
                // As in the other overload, a single non-granted entry shows the toast, cancels
                // result and ends the flow before any download starts.
                for (grant in grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        showToast(R.string.permission_denied)
                        result.cancel()
                        return
                    }
                }

                fragment.lifecycleScope.launch {
                    fragment.showLoading(fragment, LoadingState(getString(R.string.downloading)))
                    Logger.info(this.simpleClassName()) { "开始下载" }
                    val downloadedFiles = withContext(AppDispatchers.io()) {
                        buildList {
                            urls.forEach { videoUrl ->
                                if (fragment.isActive && videoUrl.isUrl()) {
                                    val extension = videoUrl.substringAfterLast(".")
                                    val uri = downloadVideoToGallery(
                                        fragment.requireContext(),
                                        videoUrl,
                                        "hailuo_${System.currentTimeMillis()/1000}.${extension}"
                                    )
                                    add(uri)
                                }
                            }
                        }
                    }
                    
                    Logger.info(this.simpleClassName()) { "下载结束：$downloadedFiles" }
                    
                    // Only the URIs of files that were fully written are passed on; skipped and
                    // failed URLs leave no trace in the result.
                    result.complete(downloadedFiles.filterNotNull())
                    fragment.hideLoading(fragment)
                }
            }
        })
        return result
    }

    /**
     * Performs blocking network and disk I/O, so it must run off the main thread, as both callers
     * arrange through the IO dispatcher. Any exception is logged and returned as null.
     */
    internal fun downloadVideoToGallery(context: Context, url: String?, fileName: String?): Uri? {
        return try {
            val request = Request.Builder().url(url.orEmpty()).build()
            // execute blocks the calling thread until the response headers arrive.
            val response = getHttpClient().newCall(request).execute()
            // An error status such as 404 or 500 carries the server's error page, not the video.
            if (!response.isSuccessful) {
                response.close()
                return null
            }
            val responseBody = response.body
            // Throws IllegalStateException when the body is null, which the catch below turns into
            // a null result.
            checkNotNull(responseBody)

            val inputStream = responseBody.byteStream()
            
            // 创建保存路径
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // insertMediaStoreEntry uses only this file's name, its extension and, before Q, its
            // path; nothing is written to this file directly.
            val file = File(downloadDir, fileName)
            
            // 使用MediaStore API保存到相册
            val uri = insertMediaStoreEntry(context, file)
            
            // Writes go through the application-wide context's resolver, while the entry was
            // inserted through the context passed in.
            val contentResolver: ContentResolver? = AppContext.context.contentResolver
            if (contentResolver == null) {
                return null
            }

            if (uri == null) {
                Log.e("VideoDownloader", "Failed to create video file in MediaStore")
                return null
            }

            // Opens the new media entry for writing; a null stream leaves the inserted entry in
            // place with no content written.
            val outputStream = contentResolver.openOutputStream(uri)
            
            if (outputStream == null) {
                return null
            }

            // 写入文件内容
            val buffer = ByteArray(1024)
            // Copies 1024 bytes at a time; read returns -1 at the end of the stream, which ends
            // the loop.
            var read: Int
            while (inputStream.read(buffer).also { read = it } > 0) {
                outputStream.write(buffer, 0, read)
            }
            
            outputStream.close()
            inputStream.close()
            
            Log.d("VideoDownloader", "Video saved to gallery: $uri")
            uri
        } catch (e: Exception) {
            Log.e("VideoDownloader", "Error downloading video", e)
            null
        }
    }
}
