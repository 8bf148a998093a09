/*
 * Tests that IndexedClickListener passes its handler the index it was built with, together with
 * the clicked view, in the order the clicks happen.
 */
package app.ui.click

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IndexedClickListenerTest {
    @Test
    fun clickCarriesThePositionOfItsRow() {
        val clicks = mutableListOf<Pair<Int, View>>()
        val handler = IndexedClickListener.IndexedClickHandler { position, view -> clicks += position to view }
        val rows = List(3) { View(RuntimeEnvironment.getApplication()) }
        // Each row gets its own listener carrying its index, 0 to 2.
        rows.forEachIndexed { index, row -> row.setOnClickListener(IndexedClickListener(handler, index)) }

        rows[2].performClick()
        rows[0].performClick()

        assertEquals(listOf(2 to rows[2], 0 to rows[0]), clicks)
    }
}
