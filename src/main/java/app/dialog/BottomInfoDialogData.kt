/*
 * Holds what one bottom info dialog shows, and writes it to and reads it from a Parcel so it can
 * travel in fragment arguments. Three factory methods each fix the style and decide which of title
 * and image are kept. Pixel spacings are exposed as computed properties and are never parcelled.
 */
package app.dialog

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.common.util.DensityUtils

/**
 * content is a CharSequence rather than a String so styled text can be passed. It is parcelled
 * through TextUtils to keep its spans.
 */
data class BottomInfoDialogData(
    val style: BottomInfoStyle,
    val title: String? = null,
    val content: CharSequence,
    val imageUrl: String? = null,
    val actionText: String? = null,
    val primaryButtonText: String? = null,
    val secondaryButtonText: String? = null
) : Parcelable {

    /**
     * These are getters, not stored values, so each read calls DensityUtils.dp again.
     */
    val spacing220 get() = DensityUtils.dp(220)
    val spacing197 get() = DensityUtils.dp(197)
    val spacing20 get() = DensityUtils.dp(20)
    val spacing16 get() = DensityUtils.dp(16)
    val spacing8 get() = DensityUtils.dp(8)
    val spacing0 get() = DensityUtils.dp(0)

    companion object FACTORY {

        fun middleImage(
            content: CharSequence,
            imageUrl: String? = null,
            actionText: String? = null,
            primaryButtonText: String? = null,
            secondaryButtonText: String? = null
        ): BottomInfoDialogData {
            // The title is always null for this style.
            return BottomInfoDialogData(BottomInfoStyle.IMG_MIDDLE, null, content, imageUrl, actionText, primaryButtonText, secondaryButtonText)
        }

        fun topImage(
            title: String,
            content: CharSequence,
            imageUrl: String? = null,
            actionText: String? = null,
            primaryButtonText: String? = null,
            secondaryButtonText: String? = null
        ): BottomInfoDialogData {
            return BottomInfoDialogData(BottomInfoStyle.IMG_TOP, title, content, imageUrl, actionText, primaryButtonText, secondaryButtonText)
        }

        fun textOnly(
            title: String,
            content: CharSequence,
            actionText: String? = null,
            primaryButtonText: String? = null,
            secondaryButtonText: String? = null
        ): BottomInfoDialogData {
            // imageUrl is forced to null, while the other optional texts pass through unchanged.
            return BottomInfoDialogData(BottomInfoStyle.ONLY_TEXT, title, content, null, actionText, primaryButtonText, secondaryButtonText)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<BottomInfoDialogData> = object : Parcelable.Creator<BottomInfoDialogData> {
            override fun createFromParcel(parcel: Parcel): BottomInfoDialogData {
                // Reads fields in exactly the order writeToParcel writes them. Changing one side
                // alone shifts every later field.
                return BottomInfoDialogData(
                    style = BottomInfoStyle.valueOf(parcel.readString()!!),
                    title = parcel.readString(),
                    content = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                    imageUrl = parcel.readString(),
                    actionText = parcel.readString(),
                    primaryButtonText = parcel.readString(),
                    secondaryButtonText = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<BottomInfoDialogData?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The style is written as its constant name so createFromParcel can look it up with
        // valueOf.
        dest.writeString(style.name)
        dest.writeString(title)
        TextUtils.writeToParcel(content, dest, flags)
        dest.writeString(imageUrl)
        dest.writeString(actionText)
        dest.writeString(primaryButtonText)
        dest.writeString(secondaryButtonText)
    }

}
