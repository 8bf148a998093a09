package creator.bean

import com.google.gson.annotations.SerializedName
import subject.DetectedSubject

/** The subjects the server detected in an uploaded image, and the character it was confirmed as. */
data class SubjectDetectResult(
    @SerializedName("subjects")
    val subjects: List<DetectedSubject>? = null,
    @SerializedName("characterId")
    val characterId: String? = null,
)
