/*
 * Checks the service locator from both sides. A bound interface resolves to one shared instance,
 * whether it is looked up by class or by reified type. An unbound one gives null, an empty list or
 * a failure, depending on the call.
 */
package service

import app.ui.DefaultFlag
import app.ui.FlagProvider
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ServiceLocatorTest {
    @Test
    fun boundServiceIsFoundAndShared() {
        val flag = ServiceLocator.get(FlagProvider::class.java)
        assertTrue(flag is DefaultFlag)
        assertTrue(flag.isEnabled)
        assertSame(flag, ServiceLocator.getService<FlagProvider>())
    }

    @Test
    fun unboundServiceGivesNullOrFails() {
        assertNull(ServiceLocator.getOrNull(Runnable::class.java))
        assertTrue(ServiceLocator.getAll(Runnable::class.java).isEmpty())
        assertTrue(runCatching { ServiceLocator.get(Runnable::class.java) }.isFailure)
    }
}
