package dispatch

import java.util.concurrent.ExecutorService

/** A pool of threads that a part of the app hands its background work to. */
class LauncherDispatcher(private val executor: ExecutorService) {
    fun asExecutor(): ExecutorService = executor
}
