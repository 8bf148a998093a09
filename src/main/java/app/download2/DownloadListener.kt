package app.download2

import app.download.DownloadTask

/** The events of one file download ([DownloadListenerAdapter] leaves each empty). */
interface DownloadListener {
    fun onDownloadStart(downloadTask: DownloadTask)

    fun onDownloadError(downloadTask: DownloadTask, errorMessage: String)

    fun onDownloadSuccess(downloadTask: DownloadTask)

    fun onDownloadFailed(downloadTask: DownloadTask, errorMessage: String)

    fun onDownloadCancel(downloadTask: DownloadTask)
}
