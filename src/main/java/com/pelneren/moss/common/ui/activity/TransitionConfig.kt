/*
 * A value holding whether a page transition is animated and its enter and exit animation
 * resources, with shared presets; BaseActivity applies enterAnimRes in onCreate and exitAnimRes in
 * finish, each paired with NO_ANIM for the other side.
 */
package com.pelneren.moss.common.ui.activity

import androidx.annotation.AnimRes
import com.pelneren.moss.common.util.Anims

/**
 * 页面切换动画配置。
 *
 * @property animated 是否启用动画
 * @property enterAnimRes 进入动画资源
 * @property exitAnimRes 退出动画资源
 */
class TransitionConfig(
    val animated: Boolean = false,
    @AnimRes val enterAnimRes: Int = Anims.AnimRes.NO_ANIM,
    @AnimRes val exitAnimRes: Int = Anims.AnimRes.NO_ANIM
) {
    /**
     * A config built with the defaults has animated false, so BaseActivity leaves the system
     * transition in place; NONE instead sets animated true with NO_ANIM on both sides, so the
     * transition call is still made.
     */
    companion object {
        /**
         * 向右滑动切换动画。
         */
        val SLIDE_RIGHT = TransitionConfig(
            true,
            Anims.AnimRes.SLIDE_RIGHT_ENTER,
            Anims.AnimRes.SLIDE_RIGHT_EXIT
        )
        /**
         * 向左滑动切换动画。
         */
        val SLIDE_LEFT = TransitionConfig(
            true,
            Anims.AnimRes.SLIDE_LEFT_ENTER,
            Anims.AnimRes.SLIDE_LEFT_EXIT
        )
        /**
         * 淡入动画。
         */
        val FADE = TransitionConfig(
            true,
            Anims.AnimRes.FADE_ENTER,
            Anims.AnimRes.FADE_EXIT
        )
        /**
         * 向上滑动切换动画。
         */
        val SLIDE_UP = TransitionConfig(
            true,
            Anims.AnimRes.SLIDE_UP_ENTER,
            Anims.AnimRes.SLIDE_UP_EXIT
        )
        /**
         * 向下滑动切换动画。
         */
        val SLIDE_DOWN = TransitionConfig(
            true,
            Anims.AnimRes.SLIDE_DOWN_ENTER,
            Anims.AnimRes.SLIDE_DOWN_EXIT
        )
        /**
         * 无动画切换。
         */
        val NONE = TransitionConfig(
            true,
            Anims.AnimRes.NO_ANIM,
            Anims.AnimRes.NO_ANIM
        )
    }
}
