/*
 * Defines the contract of a player view: the surface and cover views a player renders into, a
 * listener list with default add and remove helpers, binding and reset, and a state callback.
 * Implementers supply surfaceView or textureView, and surfaceType and surfaceContext are derived
 * from which one is non-null. PlayerListener methods have empty defaults, so a listener overrides
 * only the events it needs.
 */
package com.pelneren.moss.mmplayer.widget

import player.ChangeReason
import player.PlayerModel
import player.PlayerViewConfig
import player.SurfaceKind
import android.content.Context
import android.view.SurfaceView
import android.view.TextureView
import android.widget.ImageView

interface PlayerView {

    // ================================ Views ================================
    val surfaceView: SurfaceView?
        get() = null

    val textureView: TextureView?
        get() = null

    /**
     * SurfaceView wins when both are set; TextureView is reported whenever surfaceView is null,
     * even if textureView is null too.
     */
    val surfaceType: SurfaceKind
        get() = if (this.surfaceView != null) SurfaceKind.SurfaceView else SurfaceKind.TextureView

    /**
     * Throws when the chosen view is null, so it needs surfaceView or textureView to be provided.
     */
    val surfaceContext: Context
        get() = if (surfaceType == SurfaceKind.SurfaceView) surfaceView!!.context else textureView!!.context

    val listeners: MutableList<PlayerView.PlayerListener>

    val coverView: ImageView?

    /**
     * Adds [listener] to [PlayerView.listeners].
     */
    fun addListener(listener: PlayerListener) {
        // Skips a listener already present by equality, so each one is notified once per event.
        if (listener !in listeners) {
            listeners += listener
        }
    }

    /**
     * Removes [listener] from [PlayerView.listeners].
     */
    fun removeListener(listener: PlayerListener) {
        // Removes one equal entry; a listener not in the list is ignored.
        listeners -= listener
    }

    /**
     * 绑定UI
     */
    fun bind(model: PlayerModel, viewConfig: PlayerViewConfig)

    /**
     * 重置绑定状态
     */
    fun reset()

    /**
     * 设置状态变化的回调
     */
    fun setStateCallback(callback: StateCallback)

    /**
     * 状态变化回调
     */
    interface StateCallback {
        fun onStateChanged(state: ChangeReason)
    }

    /**
     * [PlayerView] 相关的事件监听回调
     */
    interface PlayerListener {

        /**
         * Player 在播放 & 暂停之间切换时的回调
         */
        fun onPlayingChanged(playing: Boolean) {}

        fun onSingleTap() {}

        fun onRewind() {}

        fun onDoubleTapAt(x: Float, y: Float) {}

        fun onPrimaryButtonClick() {}

        fun onSeekProgress(progress: Int) {}

        fun onSeekStart() {}

        fun onSeekFinished(progress: Int) {}
    }
}
