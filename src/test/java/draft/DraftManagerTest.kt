/*
 * Saves the same T2V parameter under T2V and under AGENT_TEMPLATE. It checks that only the T2V
 * draft comes back and that other types return null. It then checks that a clear, which finishes
 * in the background, is seen within a 5 s polling wait.
 */
package draft

import app.generation.CreateParam
import app.generation.CreateType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Drafts are kept per creation type; templates are never kept. */
@RunWith(RobolectricTestRunner::class)
class DraftManagerTest {

    @Test
    fun savedDraftComesBackForItsTypeUntilCleared() = runBlocking {
        val param = CreateParam(createType = CreateType.T2V, prompt = "a lighthouse at dusk")
        DraftManager.saveDraft(CreateType.T2V, param)
        // The template save must leave nothing behind, as the null for AGENT_TEMPLATE below shows.
        DraftManager.saveDraft(CreateType.AGENT_TEMPLATE, param)

        assertEquals("a lighthouse at dusk", DraftManager.queryDraft(CreateType.T2V)?.prompt)
        assertNull(DraftManager.queryDraft(CreateType.I2V))
        assertNull(DraftManager.queryDraft(CreateType.AGENT_TEMPLATE))

        // Clearing runs in the background.
        DraftManager.clearDraft(CreateType.T2V)
        val end = System.currentTimeMillis() + 5_000
        // Polls every 10 ms for at most 5 s; the assertion after it reports a clear that never
        // happened.
        while (DraftManager.queryDraft(CreateType.T2V) != null && System.currentTimeMillis() < end) Thread.sleep(10)
        assertNull(DraftManager.queryDraft(CreateType.T2V))
    }
}
