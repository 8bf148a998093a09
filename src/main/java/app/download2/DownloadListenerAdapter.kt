/*
 * No-op base implementation of DownloadListener, so subclasses override only the callbacks they
 * need.
 */
package app.download2

import app.download.DownloadTask

open class DownloadListenerAdapter : DownloadListener {
    override fun onDownloadStart(downloadTask: DownloadTask) {
    }

    override fun onDownloadError(downloadTask: DownloadTask, errorMessage: String) {

    }

    override fun onDownloadSuccess(downloadTask: DownloadTask) {

    }

    /**
     * Errors and failures arrive through separate callbacks, and both are ignored here.
     */
    override fun onDownloadFailed(downloadTask: DownloadTask, errorMessage: String) {

    }

    override fun onDownloadCancel(downloadTask: DownloadTask) {

    }
}
