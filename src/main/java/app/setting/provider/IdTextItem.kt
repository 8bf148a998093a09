/*
 * Gson-mapped pair of a numeric id and its text, read from the JSON keys "id" and "text".
 */
package app.setting.provider

import com.google.gson.annotations.SerializedName

class IdTextItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("text")
    val text: String
)
