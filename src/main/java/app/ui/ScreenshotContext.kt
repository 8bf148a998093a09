/*
 * Watches the internal and external image stores and reports a newly saved screenshot path to a
 * listener. bindBackPress sets a BaseFragment as listener and permission requester and builds two
 * MediaObservers on a main-looper Handler. It passes start and stop to the onResume and onPause
 * helpers. With read permission, a change is queried for its newest row and filtered by time, path
 * keywords and a seen-path set. Without it, the change triggers a throttled permission request.
 * setBackPressEnabled(true) pauses handling until five quiet seconds pass.
 */
package app.ui

import android.Manifest
import android.content.ContentResolver
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import app.common.util.onPause
import app.common.util.onResume
import app.paging.BaseFragment
import app.AppContext
import log.Logger

/**
 * 截屏监听上下文，监听媒体库变化并在读取权限就绪时把识别出的截图路径交给上层。
 */
class ScreenshotContext : WindowController {

    /**
     * Created in bindBackPress; while null, start and stop skip it.
     */
    private var internalObserver: MediaObserver? = null
    private var externalObserver: MediaObserver? = null

    /**
     * Set on each start and zeroed on stop; isScreenshotCandidate rejects images taken before it
     * and any change within its first second.
     */
    private var observeStartTime = 0L
    private var permissionGranted = false
    private var lastPermissionRequestTime = 0L
    /**
     * Once true, no further permission request is made by this instance, and nothing shown clears
     * it.
     */
    private var permanentlyDenied = false
    /**
     * Written through setBackPressEnabled and read through isNavigating; while true, changes are
     * not handled.
     */
    private var paused = false

    private var listener: ScreenshotListener? = null
    private var permissionRequester: PermissionHandler? = null
    private var permissionOwner: PermissionActivity? = null
    private var handler: Handler? = null

    /**
     * Entries are only ever added, so each path reaches the listener at most once per instance.
     */
    private val handledPaths = HashSet<String>()
    private val resetRunnable = Runnable { resumeAfterDelay() }

    private inner class MediaObserver(private val contentUri: Uri, handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // A change arriving while paused is dropped, not queued; only the reset timer moves.
            if (isNavigating()) {
                // 暂停中：5 秒内没有新的变化后才恢复处理
                this@ScreenshotContext.handler?.removeCallbacks(resetRunnable)
                this@ScreenshotContext.handler?.postDelayed(resetRunnable, 5000)
                return
            }

            // The observers' handler uses the main looper, so this branch, including the media
            // query, runs on the main thread.
            if (permissionGranted) {
                handleContentChange(contentUri)
            } else {
                handleChangeWithoutPermission(contentUri)
            }
        }
    }

    private fun resumeAfterDelay() {
        // Clears the pause flag; resetRunnable is its only caller here.
        setBackPressEnabled(false)
    }

    override fun setBackPressEnabled(value: Boolean) {
        paused = value
    }

    override fun isNavigating(): Boolean = paused

    override fun BaseFragment.bindBackPress() {
        // The same fragment is stored as listener, permission requester and permission owner, so
        // BaseFragment must be assignable to all three types.
        listener = this
        permissionRequester = this
        permissionOwner = this
        // Read permission is sampled once here; afterwards it only becomes true through a granted
        // request.
        permissionGranted = checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED
        Logger.log(TAG) { "register screenShot: fragmentTag:$tag permission:$permissionGranted" }

        val mainHandler = Handler(Looper.getMainLooper())
        handler = mainHandler
        internalObserver = MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, mainHandler)
        externalObserver = MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mainHandler)
        // startObserving and stopObserving are handed to the onResume and onPause helpers, so
        // observeStartTime restarts whenever startObserving runs.
        onResume { startObserving() }
        onPause { stopObserving() }
    }

    private fun startObserving() {
        Logger.log(TAG) { " start observe screenshot" }
        observeStartTime = System.currentTimeMillis()
        internalObserver?.let {
            // notifyForDescendants is true on Q and later, so changes to item URIs under the
            // collection are delivered too.
            AppContext.context.contentResolver.registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q,
                it
            )
        }
        externalObserver?.let {
            AppContext.context.contentResolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q,
                it
            )
        }
    }

    private fun stopObserving() {
        Logger.log(TAG) { " stop observe screenshot" }
        // With zero here, a candidate check that runs after stop is limited by the 10 s age test
        // and the keyword test.
        observeStartTime = 0L
        internalObserver?.let { AppContext.context.contentResolver.unregisterContentObserver(it) }
        externalObserver?.let { AppContext.context.contentResolver.unregisterContentObserver(it) }
    }

    /**
     * Returns the DATA path and DATE_TAKEN of the row with the newest DATE_ADDED. It returns null
     * when the cursor is null or empty or the query throws, and closes the cursor in each case.
     */
    private fun queryLatestMedia(uri: Uri): Pair<String?, Long?>? {
        Logger.log(TAG) { "getUriData:$uri" }
        var cursor: Cursor? = null
        return try {
            // From R the limit and sort order go through query-argument keys; earlier versions
            // append limit 1 to the sort-order string.
            cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                AppContext.context.contentResolver?.query(
                    uri,
                    PROJECTION_COLUMNS,
                    bundleOf(
                        ContentResolver.QUERY_ARG_SQL_LIMIT to "1",
                        ContentResolver.QUERY_ARG_SQL_SORT_ORDER to
                            "${MediaStore.Images.ImageColumns.DATE_ADDED} desc"
                    ),
                    null
                )
            } else {
                AppContext.context.contentResolver?.query(
                    uri,
                    PROJECTION_COLUMNS,
                    null,
                    null,
                    "${MediaStore.Images.ImageColumns.DATE_ADDED} desc limit 1"
                )
            }
            // A null result makes handleContentChange return without notifying anyone.
            if (cursor == null) {
                null
            } else if (!cursor.moveToFirst()) {
                null
            } else {
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
                val dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN))
                path to dateTaken
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
    }

    private fun handleContentChange(uri: Uri) {
        Logger.log(TAG) { "handle content changed:$uri" }
        val media = queryLatestMedia(uri) ?: return
        handleMediaRow(media.first, media.second)
    }

    private fun handleMediaRow(data: String?, dateTaken: Long?) {
        Logger.log(TAG) { " handleMediaRowData data:$data" }
        // The separate data == null test lets the compiler treat data as non-null below, since the
        // candidate check's result gives no smart cast.
        if (!isScreenshotCandidate(data, dateTaken) || data == null || handledPaths.contains(data)) {
            return
        }
        // Recorded before notifying, so repeated change events for the same newest row report it
        // once.
        handledPaths.add(data)
        listener?.onScreenshot(data)
        Logger.log(TAG) { " handleMediaRowData callback data:$data" }
    }

    private fun isScreenshotCandidate(data: String?, dateTaken: Long?): Boolean {
        if (data == null) {
            return false
        }
        if (dateTaken == null) {
            return false
        }
        // Example: observing began at 100000 and it is now 105000. A dateTaken of 104000 is after
        // the start, 1000 ms old (≤10000), and the 5000 ms warm-up exceeds 1000, so only the
        // keyword check remains.
        if (dateTaken < observeStartTime || System.currentTimeMillis() - dateTaken > 10_000 ||
            System.currentTimeMillis() - observeStartTime < 1000
        ) {
            Logger.log(TAG) { " ${System.currentTimeMillis() - dateTaken}" }
            return false
        }
        // Case-insensitive substring match: a path containing a "Screenshots" folder matches
        // "screenshot".
        return SCREENSHOT_KEYWORDS.any { data.contains(it, ignoreCase = true) }
    }

    private fun handleChangeWithoutPermission(uri: Uri) {
        Logger.log(TAG) { "handle content changed without permission uri:$uri" }
        // Example: changes at 0 s, 3 s and 6 s trigger requests at 0 s and 6 s, since the 3 s gap
        // is within 5000 ms.
        if (permanentlyDenied || System.currentTimeMillis() - lastPermissionRequestTime <= 5000L) {
            return
        }
        // Stamped before the request, so changes arriving while the request is pending are
        // throttled as well.
        lastPermissionRequestTime = System.currentTimeMillis()
        // Read and write are requested together, but the result check looks only at read
        // permission; permissionOwner must have been set by bindBackPress, or the !! throws.
        permissionRequester?.requestPermissions2(
            permissionOwner!!,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            true,
            object : PermissionResultListener {
                override fun onResult(permissions: Array<out String>, grantResults: IntArray) {
                    // Both results equal to -2 mark permanent denial. Otherwise this returns unless
                    // read permission is now held, so a later change may ask again.
                    if (grantResults.size == 2 && grantResults.all { it == -2 }) {
                        Logger.log(TAG) { "handle content changed permission permanently refused" }
                        permanentlyDenied = true
                    } else if (ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    } else {
                        permissionGranted = true
                        Logger.log(TAG) { "handle content changed permission granted:$uri" }
                        val media = queryLatestMedia(uri) ?: return
                        // The newest row is re-queried and its time replaced with now, so only the
                        // one-second warm-up, keyword and seen-path checks still filter it.
                        handleMediaRow(media.first, System.currentTimeMillis())
                    }
                }
            }
        )
    }

    companion object {
        const val TAG = "ScreenshotContext"

        /**
         * Matching ignores case, so these lower-case spellings also cover mixed-case folder and
         * file names.
         */
        val SCREENSHOT_KEYWORDS = arrayOf(
            "screenshot",
            "screen_shot",
            "screen-shot",
            "screen shot",
            "screencapture",
            "screen_capture",
            "screen-capture",
            "screen capture",
            "screencap",
            "screen_cap",
            "screen-cap",
            "screen cap",
            "截图",
            "截屏"
        )

        /**
         * Column order has no effect on reading, since values are looked up by column name.
         */
        val PROJECTION_COLUMNS = arrayOf(
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN
        )
    }
}
