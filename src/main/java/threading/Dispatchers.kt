package threading

import dispatch.LauncherDispatcher
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** Makes the thread pools that parts of the app run their background work on. */
object Dispatchers {
    private val count = AtomicInteger()

    /** A new pool of daemon threads that grows as work arrives and lets idle threads go. */
    fun create(): LauncherDispatcher {
        val pool = count.incrementAndGet()
        val threads = AtomicInteger()
        return LauncherDispatcher(Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "launcher-$pool-${threads.incrementAndGet()}").apply { isDaemon = true }
        })
    }
}
