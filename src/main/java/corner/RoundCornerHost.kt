package corner

import android.graphics.Canvas

/** A view whose drawing a RoundCornerHelper clips: [superDraw] is the view's own draw. */
interface RoundCornerHost {
    fun superDraw(canvas: Canvas)
}
