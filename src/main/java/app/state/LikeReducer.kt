package app.state

import list.ListItem

/**
 * Computes an item's next state for an action. [execute] with syncRemote false gives the state to
 * show at once; with syncRemote true it also asks the server, and fails when the server refuses.
 */
interface LikeReducer<A, S : ListItem> {

    suspend fun execute(state: S, action: A, syncRemote: Boolean): Result<S>

    /** By default each state on its own; the first failure fails the batch. */
    suspend fun executeBatch(states: List<S>, action: A, syncRemote: Boolean): Result<List<S>> =
        runCatching { states.map { execute(it, action, syncRemote).getOrThrow() } }
}
