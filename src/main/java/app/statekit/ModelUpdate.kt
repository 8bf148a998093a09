package app.statekit

/**
 * One published value of an item's shared state: the [state] itself, how it came about
 * ([updateInfo]) and [id], the kind of state it is (e.g. "VideoFavoriteState"), by which a
 * broadcast finds the live data of the same kind.
 */
data class ModelUpdate<out S>(
    val state: S,
    val updateInfo: StateUpdateInfo<S>,
    val id: String,
)

/**
 * [previous] is the state the change started from; [commit] is false for the preview shown while
 * the server is asked and true for the final (or rolled back) state.
 */
data class StateUpdateInfo<out S>(
    val previous: S,
    val fullUpdate: Boolean,
    val commit: Boolean,
)
