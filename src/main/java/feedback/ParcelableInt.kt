/*
 * A Parcelable wrapper for one Int, default 0; @Parcelize generates its parceling.
 */
package feedback

import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
class ParcelableInt(val value: Int = 0) : Parcelable
