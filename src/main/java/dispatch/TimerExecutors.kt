package dispatch

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/** The one scheduler for the app's repeating background jobs (e.g. the push heartbeat). */
object TimerExecutors {
    private val scheduler: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor { Thread(it, "app-timer").apply { isDaemon = true } }
    }

    fun scheduler(): ScheduledExecutorService = scheduler
}
