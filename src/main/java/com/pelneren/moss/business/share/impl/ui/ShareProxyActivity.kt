/*
 * Works as a pass-through page for sharing. start puts a ShareModel into the intent, and onCreate
 * reads it lazily and picks the first SharePanelHandler service whose supported types include the
 * model's shareType. If there is no model, or no handler takes the share, a toast is shown and the
 * page closes. The handler's SharePanelListener closes the page when sharing completes, and
 * activity results are passed on to the handler. After the first resume, every later resume posts
 * timeoutRunnable to finish the page 500 ms later, and cancelTimeout removes that callback.
 */
package com.pelneren.moss.business.share.impl.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.FileProvider
import com.pelneren.moss.common.ui.activity.BaseActivity
import com.pelneren.moss.common.util.ColorUtils
import app.common.util.MainHandler
import app.common.util.isActivityAlive as isAlive
import kotlin.collections.contains
import kotlin.sequences.asSequence
import sharepanel.SharePanelHandler
import sharepanel.SharePanelListener
import share2.ImageShareItem
import share2.ShareModel
import share2.ShareType
import share2.ShareLinkContent
import log.Logger
import service.ServiceLocator
import app.AppContext

/**
 * 分享中转页, 将分享策略交给匹配的 [SharePanelHandler] 处理.
 */
class ShareProxyActivity : BaseActivity() {
    companion object {
        fun getTag(): String {
            return TAG
        }

        fun getStrategyKey(): String {
            return EXTRA_STRATEGY
        }

        private const val TAG = "ShareProxyActivityTAG"
        private const val EXTRA_STRATEGY = "share_strategy"

        fun start(ctx: Context, strategy: ShareModel) {
            val intent = Intent(ctx, ShareProxyActivity::class.java).apply {
                putExtra(EXTRA_STRATEGY, strategy)
            }
            ctx.startActivity(intent)
        }

        /**
         * 根据分享类型查找合适的 [SharePanelHandler].
         */
        private fun findHandler(activity: ShareProxyActivity): SharePanelHandler? {
            // Services are checked in load order and the first match wins. With a null strategy,
            // the lookup searches for a null shareType.
            return ServiceLocator.loadServices(SharePanelHandler::class.java).asSequence()
                .firstOrNull { it.supportedTypes().contains(activity.strategy?.shareType) }
        }

        /**
         * 从 Intent 取 Strategy.
         */
        @Suppress("DEPRECATION")
        private fun readStrategy(activity: ShareProxyActivity): ShareModel? {
            return activity.intent.getParcelableExtra(
                EXTRA_STRATEGY
            )
        }

        /**
         * This runs from timeoutRunnable, and the alive check keeps finish from being called on an
         * activity that is already gone.
         */
        private fun finishIfStale(activity: ShareProxyActivity) {
            if (activity.isAlive()) {
                activity.finish()
            }
        }
    }

    /**
     * 首次 onResume 标记, 之后再回到本页时会延迟检查并结束页面.
     */
    private var firstResume = true
    /**
     * The intent is parsed on first access, normally in onCreate, and the handler lookup reuses
     * the same instance.
     */
    val strategy: ShareModel? by lazy {
        readStrategy(this)
    }
    /**
     * A single Runnable instance lets removeCallbacks in cancelTimeout match the callback that
     * onResume posted.
     */
    private val timeoutRunnable = Runnable { finishIfStale(this) }
    val handler: SharePanelHandler? by lazy {
        findHandler(this)
    }

    /**
     * 停止回收检查 Timer.
     */
    fun cancelTimeout() {
        MainHandler.get().removeCallbacks(timeoutRunnable)
    }

    /**
     * This is the shared exit for missing content, unknown model types and unhandled shares. It
     * clears any pending timeout before finishing.
     */
    fun showErrorAndFinish() {
        ColorUtils.showToast("share content doesn't exist")
        cancelTimeout()
        finish()
    }

    fun share(strategy: ShareModel) {
        val intent = when (strategy) {
            is ImageShareItem -> {
                // An image model without a file ends the page instead of sending an empty stream.
                val file = strategy.content.imageFile ?: run {
                    showErrorAndFinish()
                    return
                }
                // The authority is the package name plus ".fileprovider", for example
                // com.example.app.fileprovider, and it has to match a FileProvider declared for
                // the app.
                val uri = FileProvider.getUriForFile(
                    AppContext.context,
                    AppContext.context.packageName + ".fileprovider",
                    file
                )

                val it = Intent()
                it.action = Intent.ACTION_SEND
                it.putExtra(Intent.EXTRA_STREAM, uri)
                // Read access to the content uri is granted to whichever app receives the send
                // intent.
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                it.type = "image/jpg"
                startActivity(it)
                return
            }

            is ShareLinkContent -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                val sendText = strategy.content.link
                shareIntent.putExtra(Intent.EXTRA_TEXT, sendText)
                shareIntent.type = "text/plain"
                shareIntent
            }

            else -> {
                showErrorAndFinish()
                return
            }
        }

        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handler?.onActivityResult(requestCode, resultCode, data)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val strategy: ShareModel = this.strategy ?: run {
            showErrorAndFinish()
            return
        }

        // MORE models launch the system send intent first and then still go through the handler
        // lookup below.
        if (strategy.shareType == ShareType.MORE) {
            share(strategy)
        }
        val l = object : SharePanelListener {
            override fun onComplete(dark: Boolean) {
                cancelTimeout()
                finish()
            }
        }
        val handler = this.handler
        if (handler != null) {
            // A true result leaves the page open for the handler, which may close it through the
            // listener. A false result, or no handler at all, falls through to the error exit.
            if (handler.handleShare(this, strategy, l)) {
                return
            }
        }

        showErrorAndFinish()
    }


    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Because the first resume is skipped, only a return to this page, such as after the
        // target app closes, arms the 500 ms finish check.
        if (!firstResume) {
            MainHandler.get().postDelayed(timeoutRunnable, 500)
        }
        firstResume = false
        Logger.log(getTag()) { "onResume" }
    }

}
