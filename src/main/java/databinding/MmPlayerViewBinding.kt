/*
 * Inflates the player widget's layout and exposes its surface, cover, seek bar and buttons, each
 * looked up once. It also stores what the player view hands it: the player view, a lifecycle
 * owner, a model and a view config. setPlayerView, setLifecycleOwner and setViewConfig only store
 * their argument. Of the setters, only setModel also changes a view, by loading the model's cover
 * image.
 */
package databinding

import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.common.util.loadImage
import com.pelneren.moss.mmplayer.R
import com.pelneren.moss.mmplayer.widget.MMPlayerView
import player.PlayerModel
import player.PlayerViewConfig

/**
 * The views of the player widget (layout mm_player_view), its player view, and the model and view
 * config it shows (the model's cover).
 */
class MmPlayerViewBinding private constructor(private val rootView: ConstraintLayout) : ViewBinding {
    val videoSurfaceView: SurfaceView = rootView.findViewById<SurfaceView>(R.id.video_surface_view)!!
    val videoCoverIv: ImageView = rootView.findViewById<ImageView>(R.id.video_cover_iv)!!
    val videoSeekBar: SeekBar = rootView.findViewById<SeekBar>(R.id.video_seek_bar)!!
    val videoPlayBtn: ImageView = rootView.findViewById<ImageView>(R.id.video_play_btn)!!
    val videoRewindBtn: ImageView = rootView.findViewById<ImageView>(R.id.video_rewind_btn)!!
    val videoPrimaryBtn: ImageView = rootView.findViewById<ImageView>(R.id.video_primary_btn)!!

    private var playerView: MMPlayerView? = null
    private var lifecycleOwner: LifecycleOwner? = null
    private var boundModel: PlayerModel? = null
    private var boundViewConfig: PlayerViewConfig? = null

    /**
     * Read-only access to what setModel and setViewConfig last stored; null until they are called.
     */
    val model: PlayerModel? get() = boundModel
    val viewConfig: PlayerViewConfig? get() = boundViewConfig

    fun setPlayerView(view: MMPlayerView) {
        playerView = view
    }

    fun setLifecycleOwner(owner: LifecycleOwner?) {
        lifecycleOwner = owner
    }

    /** Shows [model]'s cover; null clears it. */
    fun setModel(model: PlayerModel?) {
        boundModel = model
        // The safe-call chain turns a model without video info or thumbnail URL into null, so it
        // is loaded the same way as a null model.
        videoCoverIv.loadImage(model?.videoInfo?.thumbnailUrl)
    }

    fun setViewConfig(config: PlayerViewConfig?) {
        boundViewConfig = config
    }

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MmPlayerViewBinding =
            MmPlayerViewBinding(inflater.inflate(R.layout.mm_player_view, parent, attachToParent) as ConstraintLayout)
    }
}
