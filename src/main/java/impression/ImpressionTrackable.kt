package impression

import net.mikaelzero.mojito.MojitoView

/**
 * The zooming picture viewer's callbacks to the page that shows it (drag, bounce, release, the
 * viewer closing). No viewer is served here, so nothing calls them yet.
 */
interface ImpressionTrackable {
    fun k1(z: Boolean)

    fun onBounce(bounceDistance: Float)

    fun V(scrollPost: Boolean, canJump: Boolean)

    fun u1(p0: MojitoView?, p1: Boolean)

    fun onDrag(mojitoViewHolder: MojitoView?, f: Float, f2: Float)

    /** The viewer finished closing. */
    fun onViewerClosed()
}
