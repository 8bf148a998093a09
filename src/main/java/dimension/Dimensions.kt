package dimension

import android.content.Context

/** [px] pixels in dp on [context]'s display. */
fun pxToDp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()
