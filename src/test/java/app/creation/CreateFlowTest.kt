package app.creation

import config.DefaultCreateConfig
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
        assertTrue(flow is DefaultCreateFlow)

        val config = flow.createConfig()
        assertTrue(config is DefaultCreateConfig)
        config.prepare()
        config.markRead()
        // Without the creation business nothing is processing.
        assertEquals(0, config.unreadCount().value)
        assertEquals(emptyList<Any>(), config.taskProgress().value)
    }
}
