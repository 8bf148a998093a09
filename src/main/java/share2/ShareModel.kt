/*
 * Open Parcelable base pairing a share type with event parameters; subclasses override both.
 */
package share2

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
open class ShareModel(open val shareType : ShareType,
                      open val eventParamsModel: ImmutableShareEventParamsModel) : Parcelable {
}
