package creator.bean

import com.google.gson.annotations.SerializedName

/** The subjects the server detected in an uploaded image. */
data class SubjectDetectResult(
    @SerializedName("subjects")
    val subjects: List<Subject>? = null,
) {
    data class Subject(
        @SerializedName("id")
        val id: String? = null,
    )
}
