/*
 * Opens nested web links and queues file downloads for web pages. openWebUrl unwraps the url query
 * parameter from a link whose host is web and hands it to RelinkHandler only if it is http(s) and
 * its host is in allowedHosts. downloadFile asks the hosting activity for storage permission and,
 * in the result callback, queues the file with the system DownloadManager and shows a toast.
 */
package web.jsb

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.pelneren.moss.business.web.impl.R
import com.pelneren.moss.common.util.ColorUtils
import java.io.File
import java.util.Locale
import app.relink2.RelinkHandler
import service.ServiceLocator
import app.ui.PermissionActivity
import app.ui.PermissionHandler
import app.ui.PermissionResultListener

object WebFileDownloader {
    private const val DEBUG = false
    /**
     * Hosts are compared after lowercasing, so entries must be stored in lowercase to match.
     */
    private val allowedHostsLazy = lazy { mutableSetOf<String>() }
    private val allowedHosts: Set<String> get() = allowedHostsLazy.value

    fun downloadFile(context: Context, url: String): Boolean {
        // The context must be both the permission handler and the activity passed to it; otherwise
        // false is returned and nothing is requested.
        val listener = context as? PermissionHandler ?: return false
        val activity = context as? PermissionActivity ?: return false

        listener.requestPermissions2(
            activity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            true,
            object : PermissionResultListener {
                override fun onResult(permissions: Array<String>, grantResults: IntArray) {
                    // With exactly one result, the download proceeds when it differs from -2, else
                    // a denial toast is shown; any other result count, empty included, downloads
                    // without checking.
                    if (grantResults.size == 1) {
                        if (grantResults.any { it != -2 }) {
                            enqueueDownload(context, url)
                            ColorUtils.showToast(ColorUtils.getString(R.string.web_download_started))
                        } else {
                            ColorUtils.showToast(R.string.web_download_permission_denied)
                        }
                    } else {
                        enqueueDownload(context, url)
                        ColorUtils.showToast(ColorUtils.getString(R.string.web_download_started))
                    }
                }
            }
        )
        // True means only that permission was requested; the download starts later in the
        // callback.
        return true
    }

    fun openWebUrl(context: Context, openUrl: String): Boolean {
        // An unparsable link, a host other than web, no url parameter or a target rejected by
        // isAllowedUrl returns false so the caller can try other handling.
        val uri = runCatching { Uri.parse(openUrl) }.getOrNull() ?: return false
        if (uri.host != "web") return false
        val queryUrl = uri.getQueryParameter("url") ?: return false
        if (!isAllowedUrl(queryUrl)) return false
        ServiceLocator.load(RelinkHandler::class.java)
            .open(context, queryUrl)
        return true
    }

    private fun isAllowedUrl(url: String): Boolean {
        if (!isHttpUrl(url)) return false
        val host = Uri.parse(url).host?.lowercase(Locale.ROOT) ?: return false
        return host in allowedHosts
    }

    private fun isHttpUrl(url: String): Boolean {
        return url.startsWith("http://") || url.startsWith("https://")
    }

    private fun enqueueDownload(context: Context, url: String) {
        // For a url ending in /files/b.zip?x=1 the name is b.zip?x=1, saved in a fixed subfolder
        // of the public Downloads directory.
        val fileName = url.substringAfterLast("/")
        val subDirectoryPath = "HaiLuo${File.separator}$fileName"
        val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(url))
            .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            .setTitle(fileName)
            .setDescription(ColorUtils.getString(R.string.web_download_description))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, subDirectoryPath)
        val systemService = context.getSystemService(Context.DOWNLOAD_SERVICE)
        val downloadManager = systemService as DownloadManager
        downloadManager.enqueue(request)
    }
}
