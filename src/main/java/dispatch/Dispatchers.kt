package dispatch

import kotlin.coroutines.CoroutineContext

/** Where coroutines of background jobs run: their scope on the main thread, their work on the IO pool. */
object Dispatchers {
    fun scopeContext(): CoroutineContext = kotlinx.coroutines.Dispatchers.Main

    fun workerContext(): CoroutineContext = kotlinx.coroutines.Dispatchers.IO
}
