/*
 * Parcelable pair of the current plan title and the target product.
 */
package wallet.subscription.ui

import android.os.Parcelable
import app.transactions.model.ProductBean
import kotlinx.parcelize.Parcelize

@Parcelize
class PlanChangeArgs(
    val fromPlanTitle: String,
    val toPlan: ProductBean
) : Parcelable
