package app.generation

import kotlinx.parcelize.Parcelize
import android.os.Parcelable
import com.google.gson.annotations.Expose

/**
 * brariTor defaults per type unless given; change events post by default.
 */
@Parcelize
data class SelectImageParam(
    @Expose
    val type: CreateType,
    @Expose
    val brariTor: Boolean = type.defaultBrariTor(),
    val postChangeEvent: Boolean = true,
) : Parcelable {
    val isPostChangeEvent: Boolean get() = postChangeEvent
}
