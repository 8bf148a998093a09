package coroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The coroutine dispatchers the app runs its work on. */
object AppDispatchers {
    fun get(): AppDispatchers = this

    fun io(): CoroutineDispatcher = Dispatchers.IO

    val io: CoroutineDispatcher
        get() = Dispatchers.IO

    val IO: CoroutineDispatcher
        get() = Dispatchers.IO

    val Default: CoroutineDispatcher
        get() = Dispatchers.Default

    fun mainDispatcher(): CoroutineDispatcher = main()

    /** The context for a scope that outlives any one screen: main thread, failures kept to their job. */
    fun scopeContext(): CoroutineContext = SupervisorJob() + Dispatchers.Main

    fun main(): CoroutineDispatcher = Dispatchers.Main

    fun background(): CoroutineDispatcher = Dispatchers.Default

    private val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }

    /** A shared thread pool for blocking work outside coroutines. */
    fun executorService(): ExecutorService = executor
}

fun backgroundDispatcher(): CoroutineDispatcher = AppDispatchers.background()

fun ioDispatcher(): CoroutineDispatcher = AppDispatchers.io()

/** The dispatcher for blocking work (disk, network). */
val ioDispatcher: CoroutineDispatcher get() = AppDispatchers.io()

/** The main-thread dispatcher. */
val mainDispatcher: CoroutineDispatcher get() = AppDispatchers.main()
