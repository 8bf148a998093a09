/*
 * A list of items paired with its update type, which stays reassignable.
 */
package app.paging

import list.ListItem

data class PagingData(
    var type: UpdateType,
    val data: List<ListItem>
)
