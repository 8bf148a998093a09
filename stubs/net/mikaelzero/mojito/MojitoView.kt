// Stand-in for the Mojito zooming image viewer's view (the library is not served): a plain frame,
// which only the viewer's callbacks name.
package net.mikaelzero.mojito

import android.content.Context
import android.widget.FrameLayout

open class MojitoView(context: Context) : FrameLayout(context)
