/*
 * Gives a state handler whose single action is the ToggleEvent marker. toggle() sends it through
 * perform, and ToggleReducer drops the action, passing the state and cancel flag to reduce.
 */
package app.state

import list.ListItem

abstract class StateToggle<S: ListItem> : StateHandler<StateToggle.ToggleEvent, S>() {
    object ToggleEvent

    fun toggle() {
        perform(ToggleEvent)
    }

    abstract class ToggleReducer<S: ListItem> : LikeReducer<StateToggle.ToggleEvent, S> {
        final override suspend fun execute(state: S, action: StateToggle.ToggleEvent, cancel: Boolean): Result<S> {
            return reduce(state, cancel)
        }

        abstract suspend fun reduce(state: S, cancel: Boolean): Result<S>
    }
}
