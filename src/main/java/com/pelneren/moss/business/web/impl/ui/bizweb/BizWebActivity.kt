/*
 * Hosts a full-screen web page fragment inside a container activity. The start helper parses the
 * toolbar colours and packs them, along with the title, paths and business parameters, into a
 * WebPageParam. It writes that into the intent extras and launches the activity, and
 * createFragment then hands those same extras to BizWebFragment. The open and close animation
 * comes from a string in a nested bundle under EXTRA_ARGUMENTS.
 */
package com.pelneren.moss.business.web.impl.ui.bizweb

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.pelneren.moss.business.web.impl.R
import com.pelneren.moss.common.ui.activity.ContainerActivity
import com.pelneren.moss.common.ui.activity.TransitionConfig
import com.pelneren.moss.common.util.ColorUtils
import app.webbridge.setActivityTagExtra
import web.page.WebPageParam
import args.writeArgument

class BizWebActivity : ContainerActivity<BizWebFragment>() {

    /**
     * Backing field for isJumpToMainOnFinish, which both reads and writes it.
     */
    var backPressed = false

    override fun createFragment(): BizWebFragment {
        return BizWebFragment.newInstance(intent.extras)
    }

    override fun isImmersive(): Boolean {
        return true
    }

    companion object {

        const val EXTRA_ARGUMENTS = "ARGUMENTS_KEY"

        fun start(
            context: Context,
            title: String,
            bundleName: String,
            entryName: String? = null,
            pageImmersive: Int,
            toolbarBgColor: String,
            toolbarTintColor: String,
            statusBarTextType: String,
            activityTag: String? = null,
            isShowHome: Boolean = false,
            bizParams: Map<String, String>
        ) {
            // Fall back to the default color when the given color string can't be parsed
            val toolbarBgColorParsed = try {
                Color.parseColor(toolbarBgColor)
            } catch (e: Throwable) {
                // Color.parseColor throws on strings it can't read, and null here lets the elvis
                // default apply.
                null
            } ?: ColorUtils.getColor(R.color.ng)

            val toolbarTintColorParsed = try {
                Color.parseColor(toolbarTintColor)
            } catch (e: Throwable) {
                null
            } ?: ColorUtils.getColor(R.color.ng)

            // bundleName becomes the url and entryName the entryPath, and both colours are already
            // resolved ints at this point.
            val webPageParam = WebPageParam(
                title = title,
                entryPath = entryName,
                url = bundleName,
                pageImmersive = pageImmersive,
                navbarBgColor = toolbarBgColorParsed,
                navbarTintColor = toolbarTintColorParsed,
                statusBarTextType = statusBarTextType,
                showHome = isShowHome,
                bizParams = bizParams
            )
            val intent = Intent(context, BizWebActivity::class.java).apply {
                // A fresh Bundle receives the param, and createFragment later passes these extras
                // on to the fragment unchanged.
                putExtras(Bundle().apply { writeArgument(webPageParam) })
                setActivityTagExtra(activityTag)
            }

            context.apply {
                startActivity(intent)
            }
        }

    }

    override var isJumpToMainOnFinish
        get() = backPressed
        set(jumpToMainOnFinish) {
        backPressed = jumpToMainOnFinish
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the font scale to 1 on the current configuration after super.onCreate has run.
        resources.configuration.fontScale = 1f
    }
    override val transitionConfig: TransitionConfig get() {
        // A missing bundle or key gives null and falls to super, and "fade_fast" maps to FADE the
        // same as "fade".
        return when(intent.getBundleExtra(BizWebActivity.EXTRA_ARGUMENTS)?.getString("ACTIVITY_ANIMATION")) {
            "none" -> TransitionConfig.NONE
            "fade" -> TransitionConfig.FADE
            "fade_fast" -> TransitionConfig.FADE
            "slide_bottom" -> TransitionConfig.SLIDE_DOWN
            "slide_left" -> TransitionConfig.SLIDE_LEFT
            "slide_right" -> TransitionConfig.SLIDE_RIGHT
            else -> super.transitionConfig
        }
    }
}
