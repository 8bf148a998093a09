/*
 * Draws a 100×100 red RoundCornerLinearLayout into a bitmap, with only its top-left and
 * bottom-right corners given a 30 px radius. It then samples pixels near every corner and at the
 * centre to check that each corner is clipped only by its own radius.
 */
package com.pelneren.moss.common.ui.roundcorner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoundCornerLayoutTest {
    @Test
    fun clipsEachCornerToItsOwnRadius() {
        val layout = RoundCornerLinearLayout(RuntimeEnvironment.getApplication())
        layout.setBackgroundColor(Color.RED)
        layout.updateRadius(topLeft = 30f, bottomRight = 30f)
        val size = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY)
        layout.measure(size, size)
        layout.layout(0, 0, 100, 100)

        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        layout.draw(Canvas(bitmap))

        // Rounded corners are cut away; the corners given no radius stay square.
        assertEquals(0, Color.alpha(bitmap.getPixel(2, 2)))
        // With a 30 px radius the arc is centred at (30,30). Points (2,2) and (97,97) lie about 40
        // px from their arc centres, outside the arc, so they are fully transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel(97, 97)))
        // The corners given no radius keep the red background, as does the centre.
        assertEquals(Color.RED, bitmap.getPixel(97, 2))
        assertEquals(Color.RED, bitmap.getPixel(2, 97))
        assertEquals(Color.RED, bitmap.getPixel(50, 50))
    }
}
