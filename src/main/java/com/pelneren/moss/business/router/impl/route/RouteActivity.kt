package com.pelneren.moss.business.router.impl.route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.AppContext
import app.common.util.ApkInstaller
import app.router.handler.BizH5RouteHandler
import app.router.handler.RouteHandler
import app.router.handler.UgcRouteHandler
import app.router.handler.WebRouteHandler
import com.pelneren.moss.common.ui.activity.BaseActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import log.Logger
import login.ActivityDelegate
import login.UserApi
import service.ServiceLocator
import webcontainer.WebContainerFactory

/**
 * Where the app's links arrive, from outside (the app's schemes) or from the app itself: a link of
 * the app goes to the route handlers, a web address opens in the web page, any other address in
 * the app the system picks for it. The page shows nothing and finishes at once, unless a handler
 * defers that (to wait for login).
 */
class RouteActivity private constructor(private val loginGate: ActivityDelegate) : BaseActivity(), UserApi by loginGate {

    /** The page is its routes' login host: the create flow asks it for login as a [UserApi]. */
    constructor() : this(ActivityDelegate())

    override fun getHostContext(): BaseActivity = this

    override val transitionConfig: TransitionConfig = TransitionConfig.NONE

    private var finishDeferred = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(loginGate) { attachActivity() }
        intent?.data?.let { route(it) }
        if (!finishDeferred) finish()
    }

    private fun route(uri: Uri) {
        if (handlers.any { it.handle(this, uri) }) return
        val url = uri.toString()
        when (uri.scheme) {
            "http", "https" -> ServiceLocator.get(WebContainerFactory::class.java).startWebPage(this, url)
            null, in APP_SCHEMES -> Logger.warn(TAG) { "no route for $url" }
            else -> runCatching { ApkInstaller.openUrl(this, url) }
                .onFailure { Logger.warn(TAG) { "nothing opens $url: ${it.message}" } }
        }
    }

    /** Keeps this page open after routing; the handler that asked finishes it. */
    fun deferFinish() {
        finishDeferred = true
    }

    /** Answers true at once when a user is logged in, else asks for login and answers its result. */
    fun checkLogin(action: (Boolean) -> Unit) = loginGate.checkLogin(null, TAG, action)

    companion object {
        private const val TAG = "RouteActivity"

        /** The schemes of the app's own links (also in the manifest's intent filter). */
        private val APP_SCHEMES = setOf("exampleapp", "sampleapp")

        private val handlers: List<RouteHandler> = listOf(WebRouteHandler(), UgcRouteHandler(), BizH5RouteHandler())

        /** Opens [schemaUrl] through this page; without a [context], from the application. */
        fun start(context: Context?, schemaUrl: String) {
            val from = context ?: AppContext.context
            val intent = Intent(from, RouteActivity::class.java).setData(Uri.parse(schemaUrl))
            if (from !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            from.startActivity(intent)
        }
    }
}
