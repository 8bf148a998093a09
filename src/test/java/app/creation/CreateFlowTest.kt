package app.creation

import com.pelneren.moss.business.creator.impl.CreatorImpl
import creator.processing.ProcessingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import service.ServiceLocator

/** The create flow the app finds, and the create config it prepares. */
@RunWith(RobolectricTestRunner::class)
class CreateFlowTest {

    @Test
    fun boundCreateFlowPreparesItsCreateConfig() {
        val flow = ServiceLocator.get(CreateFlow::class.java)
        assertTrue(flow is CreatorImpl)

        val config = flow.createConfig()
        assertTrue(config === ProcessingManager)
        config.prepare()
        config.markRead()
        // Logged out, nothing is processing.
        assertEquals(0, config.unreadCount().value)
        assertEquals(emptyList<Any>(), config.taskProgress().value)
    }
}
