package app.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Scopes for work that belongs to the app rather than to a screen. */
object ScopeFactory {
    /** A background scope in which one failed job does not cancel the others. */
    fun createScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}

/** The context for app-wide work that touches the UI: main thread, failures kept to their job. */
fun appCoroutineContext(): kotlin.coroutines.CoroutineContext = coroutine.AppDispatchers.scopeContext()
