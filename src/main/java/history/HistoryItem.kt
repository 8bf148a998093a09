package history

import com.google.gson.annotations.SerializedName

/** One picture of a history page: the [image], its [title], and the page [cursor] after it. */
class HistoryItem(
    @SerializedName("image") private val image: HistoryImage? = null,
    @SerializedName("title") private val title: String? = null,
    @SerializedName("cursor") private val cursor: String? = null,
) {
    fun image(): HistoryImage? = image

    fun title(): String? = title

    fun cursor(): String? = cursor
}

/** A history picture's address and its file key. */
class HistoryImage(
    @SerializedName("url") private val url: String? = null,
    @SerializedName("key") private val key: String? = null,
) {
    fun url(): String? = url

    fun key(): String? = key
}
