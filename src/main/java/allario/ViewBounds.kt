/*
 * Computes a view's on-screen rectangle: the top-left comes from getLocationOnScreen, and the size
 * is width and height multiplied by scale.
 */
package allario

import android.graphics.Rect
import android.view.View
import kotlin.math.roundToInt

/**
 * 视图在屏幕上的区域, 计入缩放.
 */
fun boundsOnScreen(view: View): Rect {
    val tempLocation = IntArray(2)
    view.getLocationOnScreen(tempLocation)
    return Rect(
        tempLocation[0],
        tempLocation[1],
        (tempLocation[0] + view.width * view.scaleX).roundToInt(),
        (tempLocation[1] + view.height * view.scaleY).roundToInt(),
    )
}
