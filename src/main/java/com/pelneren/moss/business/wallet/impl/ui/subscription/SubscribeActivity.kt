/*
 * Starts the subscription screen and hosts SubscribeFragment in it. Callers either use the
 * ActivityResultContract from createContract, which passes a SubscribeParam in the intent and
 * reads a SubscribeResult back, or call one of two launchPage overloads. Those overloads first
 * fetch wallet info in a coroutine, then either start the activity or show a blocking
 * ConfirmDialogFragment on the current foreground activity. Whatever extras the intent carries
 * become the fragment's arguments in createFragment, so the param key and event parameters set by
 * the launchers are what the fragment sees. The SubscribeParam overload also shares
 * WalletRepository.lastRemindUserSubscribe across calls as a throttle timestamp.
 */
package com.pelneren.moss.business.wallet.impl.ui.subscription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import app.analytics.Event
import app.common.util.AppFrontBackHelper
import app.settings.AppSettingService
import app.subscribe.SubscribeParam
import app.subscribe.SubscribeResult
import app.subscribe.WalletFeature
import app.ui.setEventParams
import com.pelneren.moss.business.wallet.impl.R
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import com.pelneren.moss.common.util.ColorUtils.getString as catString
import buttons.ActionButton
import androidx.fragment.app.FragmentActivity
import coroutine.AppDispatchers
import ui.dialog.ConfirmDialogFragment
import com.pelneren.moss.business.wallet.impl.WalletFeatureService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import log.Logger
import service.ServiceLocator
import event.EventModel
import wallet.action.WalletRepository
import wallet.subscription.ui.SubscribeFragment
import androidx.activity.result.contract.ActivityResultContract
import java.util.concurrent.TimeUnit

class SubscribeActivity : ContainerActivity<SubscribeFragment>() {

    companion object {

        /**
         * Generic over the parcelable payload T, so the same T travels in the param and comes back
         * in the result; each call builds a fresh contract object.
         */
        fun <T : Parcelable> createContract(): ActivityResultContract<SubscribeParam<T>, SubscribeResult<T>?> =
            object : ActivityResultContract<SubscribeParam<T>, SubscribeResult<T>?>() {

                override fun createIntent(context: Context, input: SubscribeParam<T>): Intent {
                    val intent = Intent(context, SubscribeActivity::class.java).also {
                        it.putExtra(WalletFeatureService.SUBSCRIBE_PARAM_KEY, input)
                    }
                    input.eventModel?.let {
                        intent.setEventParams(it)
                    }
                    Logger.log("ContainerActivity") { "createIntent:${intent.extras}" }
                    return intent
                }

                // resultCode is not checked, so any returned intent carrying the result extra
                // yields a result. A null intent, as when the activity finishes without setting
                // one, yields null.
                override fun parseResult(resultCode: Int, intent: Intent?): SubscribeResult<T>? {
                    return intent?.getParcelableExtra(WalletFeatureService.SUBSCRIBE_RESULT_KEY)
                }
            }

        /**
         * Opens the subscription page when the wallet allows subscribing here,
         * otherwise shows a blocking dialog.
         */
        fun <T : Parcelable> launchPage(
            context: Context?, subscribeParam: SubscribeParam<T>, onConfirm: (() -> Unit)? = null,
        ) {
            // Each call builds its own scope on AppDispatchers.scopeContext(). Nothing here
            // cancels it, so the fetch and the UI work run regardless of the caller's screen
            // state.
            CoroutineScope(AppDispatchers.scopeContext()).launch {
                val fetchWalletInfo = ServiceLocator.get(WalletFeature::class.java).fetchWalletInfo()
                // A null wallet info counts as not allowed and goes to the blocking dialog, where
                // platform is then null and the generic message is chosen.
                if (fetchWalletInfo?.canSubscribe == true) {
                    if (subscribeParam.frequencyControl) {
                        val currentTimeMillis = System.currentTimeMillis()
                        // subscribeFrequencyControl is read as hours. With a setting of 24 and a
                        // last reminder 10 hours ago, 10 < 24, so the coroutine returns without
                        // starting the page and without calling onConfirm. At 25 hours the check
                        // passes.
                        if (currentTimeMillis - WalletRepository.lastRemindUserSubscribe < TimeUnit.HOURS.toMillis(
                                ServiceLocator.get(
                                    AppSettingService::class.java
                                ).setting.subscribeFrequencyControl.toLong()
                            )
                        ) {
                            return@launch
                        }
                        // The timestamp is stored only after the gate passes, and it is stored
                        // even when context is null, so a null context still uses up the reminder
                        // window.
                        WalletRepository.lastRemindUserSubscribe = System.currentTimeMillis()
                    }
                    context?.let {
                        val intent = Intent(it, SubscribeActivity::class.java).also {
                            it.putExtra(WalletFeatureService.SUBSCRIBE_PARAM_KEY, subscribeParam)
                        }
                        subscribeParam.eventModel?.let {
                            intent.setEventParams(it)
                        }
                        it.startActivity(intent)
                    }
                    // onConfirm runs right after the page is started, or when context was null,
                    // not when the page closes.
                    onConfirm?.invoke()
                } else {
                    // The view event is sent before the foreground activity checks, so it is
                    // tracked even when no dialog can be shown.
                    Event("cross_platform_blocking_popup_view")
                        .trackPageView(subscribeParam.eventModel.pageName, subscribeParam.eventModel)
                    // Without a foreground FragmentActivity the dialog is skipped and onConfirm is
                    // never called.
                    val activity = AppFrontBackHelper.currentActivity ?: return@launch
                    val currentFragmentManager = (activity as? FragmentActivity)?.supportFragmentManager ?: return@launch
                    // Platform codes 0, 1 and 2 each fill the shared format string with their own
                    // name and detail strings. Any other code, or null, falls back to the plain
                    // blocked message.
                    val message = when (fetchWalletInfo?.platform) {
                        0 -> catString(
                            R.string.subscription_blocked_message_format,
                            catString(R.string.subscription_platform_0_name),
                            catString(R.string.subscription_platform_0_detail)
                        )
                        1 -> catString(
                            R.string.subscription_blocked_message_format,
                            catString(R.string.subscription_platform_1_name),
                            catString(R.string.subscription_platform_1_detail)
                        )
                        2 -> catString(
                            R.string.subscription_blocked_message_format,
                            catString(R.string.subscription_platform_2_name),
                            catString(R.string.subscription_platform_2_detail)
                        )
                        else -> catString(R.string.subscription_blocked_message)
                    }
                    // onConfirm is tied to dismissal, so in the blocked path the caller continues
                    // only after the dialog goes away. The click event uses a fresh EventModel
                    // rather than the caller's.
                    ConfirmDialogFragment.show(
                        currentFragmentManager,
                        desc = message,
                        title = catString(R.string.subscription_blocked_title),
                        actionButtons = listOf(ActionButton(catString(R.string.subscription_blocked_button))),
                        onDismiss = {
                            onConfirm?.invoke()
                        },
                        onClick = {
                            Event("cross_platform_blocking_popup_click").trackPageView(
                                subscribeParam.eventModel.pageName,
                                EventModel()
                            )
                        },
                    )
                }
            }
        }

        /**
         * Same flow as the SubscribeParam overload but without frequency control. The intent
         * carries only the event parameters, with no SubscribeParam under SUBSCRIBE_PARAM_KEY.
         */
        fun launchPage(
            context: Context?, eventModel: EventModel, onConfirm: (() -> Unit)? = null,
        ) {
            CoroutineScope(AppDispatchers.scopeContext()).launch {
                val fetchWalletInfo = ServiceLocator.get(WalletFeature::class.java).fetchWalletInfo()
                if (fetchWalletInfo?.canSubscribe == true) {
                    context?.let {
                        val intent = Intent(it, SubscribeActivity::class.java).also {
                            it.setEventParams(eventModel)
                        }
                        it.startActivity(intent)
                    }
                    onConfirm?.invoke()
                } else {
                    Event("cross_platform_blocking_popup_view")
                        .trackPageView(
                            eventModel.pageName,
                            eventModel,
                        )
                    val activity = AppFrontBackHelper.currentActivity ?: return@launch
                    val currentFragmentManager = (activity as? FragmentActivity)?.supportFragmentManager ?: return@launch
                    val message = when (fetchWalletInfo?.platform) {
                        0 -> catString(
                            R.string.subscription_blocked_message_format,
                            catString(R.string.subscription_platform_0_name),
                            catString(R.string.subscription_platform_0_detail)
                        )
                        1 -> catString(
                            R.string.subscription_blocked_message_format,
                            catString(R.string.subscription_platform_1_name),
                            catString(R.string.subscription_platform_1_detail)
                        )
                        2 -> catString(
                            R.string.subscription_blocked_message_format,
                            catString(R.string.subscription_platform_2_name),
                            catString(R.string.subscription_platform_2_detail)
                        )
                        else -> catString(R.string.subscription_blocked_message)
                    }
                    ConfirmDialogFragment.show(
                        currentFragmentManager,
                        desc = message,
                        title = catString(R.string.subscription_blocked_title),
                        actionButtons = listOf(ActionButton(catString(R.string.subscription_blocked_button))),
                        onDismiss = {
                            onConfirm?.invoke()
                        },
                        onClick = {
                            Event("cross_platform_blocking_popup_click").trackPageView(
                                eventModel.pageName,
                                EventModel()
                            )
                        },
                    )
                }

            }
        }
    }

    override val showToolbar: Boolean = true

    /**
     * intent.extras is read when the fragment is created; if the activity was started with no
     * extras, the fragment's arguments are null.
     */
    override fun createFragment(): SubscribeFragment {
        return SubscribeFragment().also {
            Logger.log("ContainerActivity") { "newFragment:${intent.extras}" }
            it.arguments = intent.extras
        }
    }

    override val transitionConfig: TransitionConfig = TransitionConfig.FADE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.log("ContainerActivity") { "SubscribeActivity:${intent.extras}" }
    }

}
