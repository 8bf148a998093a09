/*
 * Gson model for one batch of assets: the JSON key batchType fills generatorType, and missing
 * fields become empty or zero.
 */
package app.bean

import com.google.gson.annotations.SerializedName

data class BatchVideos(
    @SerializedName("batchID")
    val batchID: String = "",
    @SerializedName("batchCreateTime")
    val batchCreateTime: Long = 0L,
    @SerializedName("batchType")
    val generatorType: Int = 0,
    @SerializedName("createType")
    val createType: Int = 0,
    @SerializedName("assets")
    val assets: List<AgentInfo> = emptyList()
)
