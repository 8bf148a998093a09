/*
 * Carries an amount of credit and its end time, parsed from JSON and passable as a Parcelable.
 */
package app.transactions.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class CreditExpire(
    @SerializedName("credit") val credit: Int = 0,
    @SerializedName("endTime") val endTime: Long = 0
): Parcelable
