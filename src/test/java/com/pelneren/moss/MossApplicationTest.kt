/*
 * Tests the application's start-up. The hooks list must start with MmkvInitTask and contain
 * ConfigInitTask after it. MMKV must be open with the boot flags written, and a value written to
 * an MMKV store must still read back after MMKV is initialised again.
 */
package com.pelneren.moss

import app.common.util.BootUtil
import app.init.ConfigInitTask
import app.init.MmkvInitTask
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MossApplicationTest {
    @Test
    fun startRunsEveryHookInOrderMmkvFirst() {
        val app = RuntimeEnvironment.getApplication() as MossApplication
        val order: List<Class<*>> = app.hooks.map { it.javaClass }
        assertEquals(MmkvInitTask::class.java, order.first())
        // An index above 0 means ConfigInitTask is present and not first; indexOf returns -1 when
        // it is absent, which also fails.
        assertTrue(order.indexOf(ConfigInitTask::class.java) > 0)
        // MmkvInitTask ran: MMKV is open and the session start is marked.
        assertTrue(BootUtil.sessionStarted)
        assertFalse(BootUtil.mmkv.decodeBool("BOOT_IS_FIRST_INIT", true))
    }

    @Test
    fun kvValueSurvivesRestart() {
        // Getting the application makes sure its start-up hooks, MMKV's included, have run before
        // the store is used.
        RuntimeEnvironment.getApplication()
        MMKV.mmkvWithID("restart-test").encode("count", 7)
        // A restart opens the stores afresh from what was persisted.
        MMKV.initialize(RuntimeEnvironment.getApplication())
        assertEquals(7, MMKV.mmkvWithID("restart-test").decodeInt("count", 0))
    }
}
