/*
 * Reads the Google Play install referrer, sends it with the advertising ID through
 * MeerkatReporter.requestRelink, and returns the RelinkResult or null. Control runs from relink
 * into an IO job, then into connectInstallReferrer, whose listener reads the referrer details, and
 * on into requestReferrer. On code 0, requestReferrer logs an attribution event and clears the
 * persisted flag, so later relink calls return null. Every exit clears the shared in-progress
 * flag, and OnceContinuation lets each suspension resume only once when several paths race.
 * release stops any pending job and turns relinking off.
 */
package app.relink

import android.app.Application
import app.analytics.Event
import app.device.MeerkatReporter
import app.relink.model.RelinkResult
import deeplink.LaunchType
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV
import coroutine.AppDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kv.PrimitiveMmkvDelegate
import log.Logger

object ChannelGoogleS2S {
    private const val ZERO_ADVERTISING_ID = "00000000-0000-0000-0000-000000000000"
    private const val ERROR_GENERIC = -100
    private const val ERROR_CANCELLED = -200
    private const val ERROR_NONE = 0
    private const val STATUS_ONE = 1
    private const val FLAG_FALSE = 0
    private const val FLAG_TRUE = 1
    private const val ZERO = 0

    /**
     * Guards against overlapping runs: relink claims it with compareAndSet. Error paths,
     * disableRelink, release and relink's cancellation handler set it back to false.
     */
    private val relinkInProgress = AtomicBoolean(false)
    /**
     * Persisted in the default MMKV under "shallHandleRelink", with true passed as the last
     * argument. Once it is written false, relink returns null straight after claiming the
     * in-progress flag.
     */
    private val relinkFlagStore = PrimitiveMmkvDelegate(
        Boolean::class,
        MMKV.defaultMMKV(),
        "shallHandleRelink",
        true
    )
    private var shouldHandleRelink by relinkFlagStore
    /**
     * Holds the IO job started by the latest relink, so cancellation and release can stop it.
     */
    private var currentJob: Job? = null
    /**
     * Set by relink and read by buildDurationMessage. For example, a start of 1000 and a callback
     * at 1350 log "google s2s duration:350".
     */
    var referrerStartTime: Long = 0L

    // Resumes the wrapped continuation at most once.
    private class OnceContinuation<T>(
        private val continuation: Continuation<T>
    ) {
        /**
         * The first resume or resumeWithException wins the compareAndSet and later calls are
         * dropped. Without this, a second resume on the same coroutine continuation would throw
         * IllegalStateException.
         */
        private val resumed = AtomicBoolean(false)
        fun resume(value: T) {
            if (resumed.compareAndSet(false, true)) {
                continuation.resume(value)
            }
        }
        fun resumeWithException(exception: Throwable) {
            if (resumed.compareAndSet(false, true)) {
                continuation.resumeWithException(exception)
            }
        }
    }

    private fun buildDurationMessage(): String {
        val duration = System.currentTimeMillis() - referrerStartTime
        return "google s2s duration:$duration"
    }

    /**
     * The throwable is not inspected; every failure here is logged with the generic code -100 and
     * the caller gets null.
     */
    private fun handleError(
        e: Throwable,
        cont: OnceContinuation<RelinkResult?>
    ) {
        logError(ERROR_GENERIC)
        clearRelinkInProgress()
        cont.resume(null)
    }

    /**
     * The nonzero setup code from InstallReferrerClient is logged unchanged, so it can be told
     * apart from -100 and -200.
     */
    private fun handleSetupError(
        code: Int,
        cont: OnceContinuation<RelinkResult?>
    ) {
        logError(code)
        clearRelinkInProgress()
        cont.resume(null)
    }

    private fun handleInstallReferrerSuccess(
        application: Application,
        node: LaunchType,
        client: InstallReferrerClient,
        cont: OnceContinuation<RelinkResult?>
    ) {
        Logger.log("ChannelGoogleS2S") { buildDurationMessage() }
        try {
            // The details are read synchronously inside the setup callback, before
            // connectInstallReferrer ends the connection right after this method returns.
            val details = client.installReferrer
            val referrerUrl = details.installReferrer
            val referrerClickTime = details.referrerClickTimestampSeconds
            val appInstallTime = details.installBeginTimestampSeconds
            val instantExperienceLaunched = details.googlePlayInstantParam
            // The request runs in its own scope so the binder callback returns at once. The
            // continuation is resumed later from this coroutine.
            CoroutineScope(AppDispatchers.io).launch {
                try {
                    val result = requestReferrer(
                        application,
                        node,
                        referrerUrl,
                        referrerClickTime,
                        appInstallTime,
                        instantExperienceLaunched
                    )
                    cont.resume(result)
                } catch (e: Throwable) {
                    clearRelinkInProgress()
                    cont.resume(null)
                }
            }
        } catch (e: Throwable) {
            clearRelinkInProgress()
            cont.resume(null)
        }
    }

    private fun handleTimeout() {
        logError(ERROR_CANCELLED)
        clearRelinkInProgress()
    }

    private fun logError(code: Int) {
        Event(
            "google_attribution_error",
            mutableMapOf("error_code" to code)
        ).trackWithoutPage()
    }

    private fun logAttribution(
        referrerUrl: String?,
        referrerClickTime: Long?,
        appInstallTime: Long?,
        instantExperienceLaunched: Boolean?,
        result: RelinkResult
    ) {
        // Becomes an empty string when the result has no data or no url.
        val deeplink = result.data?.url.orEmpty()
        Event(
            "google_attribution",
            mutableMapOf(
                "referrerUrl" to (referrerUrl ?: ""),
                "referrerClickTime" to (referrerClickTime ?: 0L),
                "appInstallTime" to (appInstallTime ?: 0L),
                "instantExperienceLaunched" to (instantExperienceLaunched ?: false),
                "deeplink" to deeplink
            )
        ).trackWithoutPage()
    }

    private fun clearRelinkInProgress() {
        relinkInProgress.set(false)
    }

    /**
     * Maps the limit-ad-tracking flag to the numeric "lat" field, for example true gives 1.
     */
    fun booleanToInt(value: Boolean): Int {
        return if (value) FLAG_TRUE else FLAG_FALSE
    }

    /**
     * Sent as "gclid_only_request": 1 when only the zero ID is available, otherwise 0.
     */
    private fun isZeroAdvertisingId(advertisingId: String): Int {
        return if (advertisingId == ZERO_ADVERTISING_ID) FLAG_TRUE else FLAG_FALSE
    }

    fun getAdvertisingIdInfo2(application: Application): Pair<String, Boolean> {
        return try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
            // A null ID falls back to the zero ID. Any ID shorter than 36 characters, the
            // canonical UUID length, is also replaced, so "abc" becomes the zero ID.
            val adId = adInfo.id ?: ZERO_ADVERTISING_ID
            val safeAdId =
                if (adId.isEmpty() || adId.length < 36) ZERO_ADVERTISING_ID else adId
            safeAdId to adInfo.isLimitAdTrackingEnabled
        } catch (e: Throwable) {
            // Any failure, such as missing Play services, yields the zero ID with tracking
            // limited, which later sends lat 1 and gclid_only_request 1.
            ZERO_ADVERTISING_ID to true
        }
    }

    private fun buildRequestBody(
        application: Application,
        referrerUrl: String?,
        referrerClickTime: Long?,
        appInstallTime: Long?,
        instantExperienceLaunched: Boolean?,
        jsonObject: JsonObject
    ) {
        // Fetched here, on the IO dispatcher, because getAdvertisingIdInfo blocks and must not run
        // on the main thread.
        val (rdid, adtrack) = getAdvertisingIdInfo2(application)
        jsonObject.addProperty("rdid", rdid)
        jsonObject.addProperty("gclid_only_request", isZeroAdvertisingId(rdid))
        jsonObject.addProperty("id_type", "advertisingid")
        jsonObject.addProperty("refer_url", referrerUrl)
        jsonObject.addProperty("referrer_click_time", referrerClickTime)
        jsonObject.addProperty("app_install_time", appInstallTime)
        jsonObject.addProperty("instant_experience_launched", instantExperienceLaunched)
        jsonObject.addProperty("lat", booleanToInt(adtrack))
    }

    private suspend fun buildRelinkRequest(
        application: Application,
        referrerUrl: String?,
        referrerClickTime: Long?,
        appInstallTime: Long?,
        instantExperienceLaunched: Boolean?
    ): RelinkResult? = withContext(AppDispatchers.io) {
        // The lambda fills the JsonObject supplied by requestRelink.
        MeerkatReporter.requestRelink("google") { jsonObject ->
            buildRequestBody(
                application,
                referrerUrl,
                referrerClickTime,
                appInstallTime,
                instantExperienceLaunched,
                jsonObject
            )
        }
    }

    private suspend fun requestReferrer(
        application: Application,
        node: LaunchType,
        referrerUrl: String?,
        referrerClickTime: Long?,
        appInstallTime: Long?,
        instantExperienceLaunched: Boolean?
    ): RelinkResult? = withContext(AppDispatchers.io) {
        val result = buildRelinkRequest(
            application,
            referrerUrl,
            referrerClickTime,
            appInstallTime,
            instantExperienceLaunched
        )
        // Only code 0 counts as success. A null result or any other status is logged as
        // ERROR_CANCELLED (-200).
        if (result != null && result.code == ZERO) {
            logAttribution(
                referrerUrl,
                referrerClickTime,
                appInstallTime,
                instantExperienceLaunched,
                result
            )
            disableRelink()
            result
        } else {
            handleTimeout()
            null
        }
    }

    private suspend fun connectInstallReferrer(
        application: Application,
        node: LaunchType
    ): RelinkResult? {
        // Suspends until the setup listener or one of its error paths resumes onceCont.
        return suspendCancellableCoroutine<RelinkResult?> { cont ->
            val onceCont = OnceContinuation(cont)
            val client = InstallReferrerClient.newBuilder(application).build()
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // ERROR_NONE matches the library's OK response code of 0.
                    if (responseCode == ERROR_NONE) {
                        handleInstallReferrerSuccess(application, node, client, onceCont)
                    } else {
                        handleSetupError(responseCode, onceCont)
                    }
                    // Runs after either branch. This is safe for the success path because it has
                    // already copied the referrer fields before launching the request.
                    client.endConnection()
                }

                override fun onInstallReferrerServiceDisconnected() {
                }
            })
            // If the caller is cancelled before setup finishes, the client is closed, and any
            // exception from closing it is swallowed.
            cont.invokeOnCancellation {
                try {
                    client.endConnection()
                } catch (e: Exception) {
                    // ignored
                }
            }
        }
    }
    suspend fun relink(
        node: LaunchType,
        application: Application,
        startTime: Long
    ): RelinkResult? {
        // The in-progress flag is claimed before the persisted check, so a second concurrent call
        // returns null even if the first is about to bail out.
        if (!relinkInProgress.compareAndSet(false, true)) return null
        if (!shouldHandleRelink) return null
        referrerStartTime = startTime
        return suspendCancellableCoroutine<RelinkResult?> { cont ->
            val onceCont = OnceContinuation(cont)
            // Stored so that cancelling this suspension or calling release can cancel the referrer
            // work.
            currentJob = CoroutineScope(AppDispatchers.io).launch {
                try {
                    val result = connectInstallReferrer(application, node)
                    onceCont.resume(result)
                } catch (e: Throwable) {
                    handleError(e, onceCont)
                }
            }
            // Cancelling the caller cancels the job and frees the flag. OnceContinuation then
            // ignores any late resume from the job.
            cont.invokeOnCancellation {
                currentJob?.cancel()
                clearRelinkInProgress()
            }
        }
    }

    /**
     * Called only after a successful code-0 response. It stops future relinks and frees the
     * in-progress flag.
     */
    private fun disableRelink() {
        shouldHandleRelink = false
        relinkInProgress.set(false)
    }

    /**
     * Persists the disabled flag, cancels any running job and frees the in-progress flag. After
     * this, relink returns null.
     */
    fun release() {
        shouldHandleRelink = false
        currentJob?.cancel()
        clearRelinkInProgress()
    }
}
