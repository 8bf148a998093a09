package select;

import kotlinx.coroutines.Waiter;

/**
 * Combines a select instance with the coroutine Waiter role, adding no members.
 */
public interface SelectContinuation<R> extends SelectInstance<R>, Waiter {
}
