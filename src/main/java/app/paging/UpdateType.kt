package app.paging

/** How a [PagingData] list changed from the one before: replaced, or items added or removed at a place. */
sealed class UpdateType {
    object Replace : UpdateType()

    /** [count] items were added at the end. */
    data class Append(val count: Int) : UpdateType()

    /** [count] items were added at the start. */
    data class Prepend(val count: Int) : UpdateType()

    /** The item at [index] was removed. */
    data class Removed(val index: Int) : UpdateType()
}
