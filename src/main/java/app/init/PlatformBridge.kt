package app.init

import app.bridge.ExecutorScope
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * The threads the mini-program bridge runs its background work on, handed to it by MmpSdkInitTask:
 * one shared pool of daemon threads, made on first use.
 */
class PlatformBridge : ExecutorScope() {
    override fun getExecutor(): ExecutorService = executor

    private companion object {
        private val count = AtomicInteger()

        val executor: ExecutorService by lazy {
            Executors.newCachedThreadPool { Thread(it, "bridge-" + count.incrementAndGet()).apply { isDaemon = true } }
        }
    }
}
