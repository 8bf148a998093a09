/*
 * Decides when to show a praise dialog by counting user actions in a multi-process MMKV store and
 * showing the dialog through an ActivityShowHook from ServiceLocator. recordAction bumps a counter
 * and calls maybeShowDialog, which applies the registration window, the thresholds and the show
 * history, then posts showWhenVisible after 500 ms. showWhenVisible shows the dialog at once, or
 * defers it to ForegroundListener until a non-busy activity comes to the front. When the hook runs
 * its callback, cleanUpRecords stores a show timestamp and resets the counters, so eligibility
 * must be earned again.
 */
package app.praise

import android.app.Activity
import app.common.util.AppFrontBackHelper
import app.common.util.ApkInstaller
import app.common.util.MainHandler
import app.common.util.orDefault
import app.settings.SettingAction
import com.tencent.mmkv.MMKV
import kv.primitiveDelegate
import kv.stringSetDelegate
import log.Logger
import service.ServiceLocator
import setting.repository.SettingRepository

object PraiseStrategy {
        const val STORE_ID = "PraiseStrategy"
        const val KEY_DOWNLOAD_ART_COUNT = "download_art_count"
        const val KEY_POST_COUNT = "post_count"
        const val KEY_LIKE_COUNT = "like_count"
        const val KEY_FIRST_PURCHASE_TIME = "first_purchase_time"
        const val KEY_PRAISE_DIALOG_SHOW_TIME = "praise_dialog_show_time"

        const val DOWNLOAD_ART_THRESHOLD = 5
        const val POST_THRESHOLD = 2
        const val LIKE_THRESHOLD = 10

        /**
         * MULTI_PROCESS_MODE lets every process that opens this ID read and write the same
         * counters and history.
         */
        val store: MMKV = MMKV.mmkvWithID(STORE_ID, MMKV.MULTI_PROCESS_MODE)

        private var downloadArtCount by store.primitiveDelegate(KEY_DOWNLOAD_ART_COUNT, 0)
        private var likeCount by store.primitiveDelegate(KEY_LIKE_COUNT, 0)
        private var postCount by store.primitiveDelegate(KEY_POST_COUNT, 0)
        private var firstPurchaseTime by store.primitiveDelegate(KEY_FIRST_PURCHASE_TIME, 0L)
        /**
         * Show timestamps kept as epoch-millisecond strings, because the delegate stores a string
         * set.
         */
        private var praiseDialogShowTime by store.stringSetDelegate(KEY_PRAISE_DIALOG_SHOW_TIME)

        private val foregroundListener = ForegroundListener()

        fun showWhenVisible() {
            // With no current activity the request is dropped, not deferred, so no listener is
            // registered.
            val activity = AppFrontBackHelper.currentActivity
            if (activity == null) {
                return
            }
            if (ApkInstaller.isActivityBusy(activity) || activity.isFinishing || activity.isDestroyed) {
                // Deferred calls share a single listener; it shows the dialog on a later
                // foreground event.
                AppFrontBackHelper.removeFrontBackListener(foregroundListener)
                AppFrontBackHelper.addFrontBackListener(foregroundListener)
            } else {
                showPraiseDialog(activity)
            }
        }

        fun wasShownRecently(): Boolean {
            // True only while device registration lies less than three days (259,200,000 ms) in
            // the past; an unset time of zero never matches.
            return SettingRepository.deviceRegisterTime > 0 && System.currentTimeMillis() - SettingRepository.deviceRegisterTime < 3 * 24 * 60 * 60 * 1000L
        }

        private fun isEligibleForPraise(): Boolean {
            // Any one trigger is enough, for example 5 downloads, 10 likes, 2 posts, or at least
            // 86,400,000 ms since the first purchase.
            return downloadArtCount >= DOWNLOAD_ART_THRESHOLD
                || likeCount >= LIKE_THRESHOLD
                || postCount >= POST_THRESHOLD
                || firstPurchaseTime > 0 && System.currentTimeMillis() - firstPurchaseTime >= 24 * 60 * 60 * 1000
        }

        private fun showPraiseDialog(activity: Activity) {
            val activityShowHook = ServiceLocator.get<ActivityShowHook>()
            activityShowHook.show(activity) {
                // Runs as the hook's callback, so the history and counters change only when the
                // hook invokes it.
                cleanUpRecords()
            }
        }

        fun cleanUpRecords() {
            // Keeps at most the three latest show timestamps
            val records = praiseDialogShowTime.toMutableSet().apply {
                add(System.currentTimeMillis().toString())

                // With three stored stamps, adding the current one makes four, so first() is
                // dropped to get back to three.
                if (size > 3) {
                    val oldest = first()
                    remove(oldest)
                }

                removeIf { it.isEmpty() }
            }
            praiseDialogShowTime = records

            downloadArtCount = 0
            likeCount = 0
            postCount = 0
        }

        // True if the dialog was shown within the last 30 days, or three times within the last year
        private fun hasRecentRecord(): Boolean {
            val currentTime = System.currentTimeMillis()

            if (praiseDialogShowTime.isNotEmpty()) {
                // A stamp that does not parse falls back to orDefault, and only values above zero
                // are trusted.
                val latestTime = praiseDialogShowTime.last().toLongOrNull().orDefault()
                // 30 days is 2,592,000,000 ms; a show within that span blocks the dialog.
                if (latestTime > 0 && currentTime - latestTime <= 30 * 24 * 60 * 60 * 1000L) {
                    return true
                }

                // With three or more stamps, the first is read as the earliest, and if it lies
                // within 365 days, three shows fall within a year.
                if (praiseDialogShowTime.size >= 3) {
                    val earliestTime = praiseDialogShowTime.first().toLongOrNull().orDefault()
                    if (earliestTime > 0 && currentTime - earliestTime <= 365 * 24 * 60 * 60 * 1000L) {
                        return true
                    }
                }
            }

            return false
        }

        fun recordAction(action: SettingAction) {
            Logger.log("ParseStrategy") {
                "markAction: $action"
            }
            when (action) {
                SettingAction.Download -> {
                    downloadArtCount++
                    maybeShowDialog()
                }
                SettingAction.Post -> {
                    postCount++
                    maybeShowDialog()
                }
                SettingAction.Like -> {
                    likeCount++
                    maybeShowDialog()
                }
                // Purchase only records its first timestamp and never triggers a check; the
                // one-day condition is evaluated on a later action.
                SettingAction.Purchase -> {
                    if (firstPurchaseTime == 0L) {
                        firstPurchaseTime = System.currentTimeMillis()
                    }
                }
                // Create counts toward the same download counter as Download.
                SettingAction.Create -> {
                    downloadArtCount++
                    maybeShowDialog()
                }
            }
        }

        fun maybeShowDialog(force: Boolean = false) {
            // A forced call skips the registration window, the thresholds and the history, and
            // needs only a current activity.
            if (force) {
                val activity = AppFrontBackHelper.currentActivity
                if (activity == null) {
                    return
                }
                showPraiseDialog(activity)
                return
            }

            if (wasShownRecently()) {
                return
            }

            if (isEligibleForPraise() && !hasRecentRecord()) {
                MainHandler.get().postDelayed({
                    showWhenVisible()
                }, 500)
            }
        }

        class ForegroundListener : AppFrontBackHelper.FrontBackListener {
            override fun onFront(activity: Activity) {
                if (!ApkInstaller.isActivityBusy(activity)) {
                    MainHandler.get().post {
                        // The removal is posted, so it runs after this callback returns instead of
                        // during it.
                        AppFrontBackHelper.removeFrontBackListener(this)
                    }
                    // A busy activity leaves the listener registered, so a later foreground event
                    // tries again.
                    showDialog(activity)
                }
            }
        }

        fun showDialog(activity: Activity) {
            showPraiseDialog(activity)
        }
    }
