/*
 * Gson fills one history page into these fields; a missing key keeps its default of null items or
 * a false flag.
 */
package creator.bean

import com.google.gson.annotations.SerializedName
import history.HistoryItem

/** One page of the user's history images. */
data class UserHistoryAssets(
    @SerializedName("items")
    val items: List<HistoryItem>? = null,
    @SerializedName("hasMore")
    val hasMore: Boolean = false,
    @SerializedName("hasBefore")
    val hasBefore: Boolean = false,
) {
    /**
     * Each accessor returns its property unchanged.
     */
    fun items(): List<HistoryItem>? = items

    fun hasMore(): Boolean = hasMore

    fun hasBefore(): Boolean = hasBefore
}
