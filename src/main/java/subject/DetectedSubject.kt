package subject

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import app.detect.model.SubjectBox

/**
 * A subject found on a reference image by subject detection: its [subject] id (what the detection
 * page selects and saves to the character library), the [characterId] it was confirmed as, and the
 * image it was cut from, with its [box] there. The detection page returns it to the step handler that launched it.
 */
@Parcelize
data class DetectedSubject(
    @SerializedName("subject")
    val subject: String = "",
    @SerializedName("characterId")
    val characterId: String? = null,
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("box")
    val box: SubjectBox? = null,
) : Parcelable
