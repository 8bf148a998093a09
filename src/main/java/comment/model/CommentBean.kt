/*
 * A Parcelable comment record mapped from JSON by Gson, where every field has a default so missing
 * keys still give a usable object. replyCount, subComments and isExcellent stay mutable for
 * updates after parsing, and subComments nests the same type to hold replies.
 */
package comment.model

import account.model.UserBean
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * 评论数据
 */
@Parcelize
data class CommentBean(
    @SerializedName("cID") val cID: String = "",
    @SerializedName("createTime") val createTime: Long = 0L,
    @SerializedName("ipLabel") val ipLabel: String = "",
    @SerializedName("masterPieceID") val masterPieceID: String = "",
    @SerializedName("replyID") val replyID: String = "",
    @SerializedName("replyToReplyID") val replyToReplyID: String = "",
    @SerializedName("replyToUserID") val replyToUserID: String = "",
    @SerializedName("replyToUsername") val replyToUsername: String = "",
    @SerializedName("status") val status: Int = 0,
    @SerializedName("text") val text: String = "",
    @SerializedName("user") val user: UserBean? = null,
    @SerializedName("replyCount") var replyCount: Int = 0,
    @SerializedName("subComments") var subComments: List<CommentBean>? = null,
    @SerializedName("reviewStatus") val reviewStatus: Int = 0,
    @SerializedName("isExcellent") var isExcellent: Boolean = false
) : Parcelable {

    // 是否包含回复comment
    val hasReplyId: Boolean
        get() {
            // A comment counts as a reply only when replyID is non-empty and not "0", so "" and
            // "0" both give false while "17" gives true.
            return replyID.isNotEmpty() && replyID != "0"
        }
}
