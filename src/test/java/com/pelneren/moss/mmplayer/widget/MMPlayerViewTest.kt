/*
 * Binds an MMPlayerView, placed in a bare AppCompatActivity, to a PlayerModel and checks three
 * things. The cover shows before playback. It hides once the model's playState becomes PLAYING and
 * the main looper has run. A click on the play button reports exactly one true to a registered
 * PlayerListener.
 */
package com.pelneren.moss.mmplayer.widget

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelneren.moss.mmplayer.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import player.PlayInfo
import player.PlayerModel
import player.PlayerState
import player.PlayerViewConfig

@RunWith(RobolectricTestRunner::class)
class MMPlayerViewTest {
    @Test
    fun theWidgetFollowsItsModelsPlayStateAndReportsThePlayTap() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = MMPlayerView(activity)
        activity.setContentView(view)
        // Records every playing flag the listener receives, in order.
        val taps = mutableListOf<Boolean>()
        view.addListener(object : PlayerView.PlayerListener {
            override fun onPlayingChanged(playing: Boolean) {
                taps += playing
            }
        })
        val model = PlayerModel(PlayInfo("http://127.0.0.1/v.mp4"))
        view.bind(model, PlayerViewConfig())
        val cover = view.coverView
        // Freshly bound and not playing, the cover is visible.
        assertEquals(View.VISIBLE, cover.visibility)

        model.playState.value = PlayerState.PLAYING
        // The view applies the state change only after queued main-thread work runs, so the looper
        // is drained first.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, cover.visibility)
        view.findViewById<View>(R.id.video_play_btn)!!.performClick()
        // The single click must yield exactly one event, true.
        assertEquals(listOf(true), taps)
    }
}
