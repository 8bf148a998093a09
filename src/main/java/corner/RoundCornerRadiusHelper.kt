package corner

import android.view.View

/** A RoundCornerHelper whose radii can be set from code, all alike or corner by corner. */
class RoundCornerRadiusHelper(view: View) : RoundCornerHelper(view) {

    fun setRadius(radius: Float) = updateRadius(radius, radius, radius, radius)

    fun updateRadius(topLeft: Float, topRight: Float, bottomLeft: Float, bottomRight: Float) {
        floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
            .copyInto(radii)
        updatePath()
        view.invalidate()
    }
}
