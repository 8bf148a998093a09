package select

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The timeout clause of the select copy (written from its caller, SelectTimeouts.selectTimeoutMark):
 * registered, it selects itself once [timeMillis] have passed, at once when that is not positive;
 * the wait is cancelled when the select completes another way.
 */
@OptIn(InternalCoroutinesApi::class)
class TimeMarkClause(private val timeMillis: Long) {
    val clause: SelectClauseSimple = object : SelectClauseSimple {
        override fun getSelectResult(): Any = this@TimeMarkClause
        override fun getRegisterFunction(): (Any, SelectInstance<*>, Any?) -> Unit = { _, select, _ -> register(select) }
        override fun getProcessResultFunction(): (Any?, Any?, Any?) -> Any? = { _, _, _ -> null }
        override fun getOnCancellationFunction(): ((SelectInstance<*>, Any?, Any?) -> (Throwable, Any?, CoroutineContext) -> Unit)? = null
    }

    private fun register(select: SelectInstance<*>) {
        if (timeMillis <= 0) {
            select.completeSelect(Unit)
            return
        }
        val wait = CoroutineScope(select.context.minusKey(Job)).launch {
            delay(timeMillis)
            select.trySelect(this@TimeMarkClause, Unit)
        }
        select.disposeOnSelect(DisposableHandle { wait.cancel() })
    }
}
