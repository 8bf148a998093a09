/*
 * Renders one subscription product card in a list and reports clicks on it. The view holder binds
 * an Item to the generated binding and, on click, passes the bound item to an ItemClickListener
 * looked up through getService. Item wraps a ProductBean and a ProductPriceItem in LiveData. Most
 * display values are LiveData derived from those two with map and the companion helpers, so a new
 * value set on beanLiveData or productLiveData updates them. The two price spans are built once
 * from the constructor bean and do not follow later changes.
 */
package wallet.subscription.ui

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.common.util.combine
import app.common.util.dp
import app.transactions.model.ProductBean
import app.transactions.model.ProductPriceItem
import app.transactions.model.ProductType
import com.pelneren.moss.business.wallet.impl.R
import com.pelneren.moss.common.util.color
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.isNotNullOrBlank
import com.pelneren.moss.common.util.toResString
import kotlin.math.roundToInt
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder
import list.ListItem
import wallet.databinding.ColumnInstance

class SubscriptionCardBinder: BaseItemBinder<SubscriptionCardBinder.Item, SubscriptionCardBinder.ViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        return ViewHolder(
            inflater.inflate(R.layout.item_subscription_card, parent, false)
        )
    }

    class ViewHolder(itemView: View) : BaseViewHolder<Item>(itemView) {
        private var _item: Item? = null
        private val binding = ColumnInstance.bind(itemView)

        init {
            binding.setViewHolder(this)
            // Passes the inflated root's start padding into the binding as paddingSize.
            binding.paddingSize = itemView.paddingStart
        }

        override fun bindItem(item: Item) {
            super.bindItem(item)

            _item = item
            binding.item = item
            // Applies the new item right away, so a recycled view does not keep showing the
            // previous card's values until the next frame.
            binding.executePendingBindings()
        }

        fun notifyItemClicked() {
            // Uses the base class's item and does nothing if no item is bound or no listener
            // service is found.
            item?.let {
                getService(ItemClickListener::class)?.onItemClick(it)
            }
        }
    }

    /**
     * 数据模型：同时维护 ProductBean 和 ProductPriceItem 两份数据
     */
    data class Item(val bean: ProductBean, val product: ProductPriceItem): ListItem {
        /**
         * 使用 LiveData 建模，为了将 LiveData 的变化 dataBinding 到 UI 层上
         */
        val beanLiveData = MutableLiveData(bean)
        val productLiveData = MutableLiveData(product)
        val trialLabelLiveData = beanLiveData.map { bean -> trialLabel(bean) }
        val trialVisibleLiveData = trialLabelLiveData.map { it.isNotNullOrBlank() }
        val productNameLiveData = productLiveData.map { productName(it) }
        val periodTextLiveData = beanLiveData.map { periodSuffix(it, bean.periodType()) }
        /**
         * The formatted price text is highlighted and bolded only at the first place the price
         * value appears in it. If the value does not appear, the text stays plain. If detail() is
         * null, the result is an empty span.
         */
        val priceSpan: SpannableString = bean.detail()?.let {
            val priceText = String.format(it.priceTemplate() ?: "", it.priceValue())
            val spanned = SpannableString(priceText)
            val priceKey = "${it.priceValue()}"
            val start = spanned.indexOf(priceKey).takeIf { s -> s > -1 }
            start?.let { s ->
                spanned.setSpan(ForegroundColorSpan(R.color.price_highlight.color()), s, s + priceKey.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanned.setSpan(StyleSpan(Typeface.BOLD), s, s + priceKey.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            spanned
        } ?: SpannableString("")
        /**
         * The original price is built the same way as priceSpan but is only colored, not bolded.
         */
        val originalPriceSpan: SpannableString = bean.detail().let {
            val priceText = String.format(it?.originalPriceTemplate() ?: "", it?.originalPriceValue())
            val spanned = SpannableString(priceText)
            val priceKey = "${it?.originalPriceValue() ?: ""}"
            val start = spanned.indexOf(priceKey).takeIf { s -> s > -1 }
            start?.let { s ->
                spanned.setSpan(ForegroundColorSpan(R.color.price_highlight.color()), s, s + priceKey.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            spanned
        }
        val badgeLabelLiveData = beanLiveData.map { bean -> badgeLabel(bean) }
        val badgeVisibleLiveData = badgeLabelLiveData.map { it.isNotNullOrBlank() }
        val selectedLiveData = MutableLiveData<Boolean>(false)

        val discountPercentLiveData = productLiveData.map { discountPercent(it) }
        val bonusTextLiveData = productLiveData.map { bonusText(it) }
        val unitTextLiveData = productLiveData.map { unitLabel(it) }
        /**
         * Always 30 dp, converted once when the item is created.
         */
        val spacing = 30.dp

        val nameLiveData: MutableLiveData<String> = MutableLiveData(bean.name())
        // Hint shows when the bean has a name and there is no badge label
        val hintVisibleLiveData: MediatorLiveData<Boolean> = MediatorLiveData(false).combine(nameLiveData, badgeLabelLiveData) { name, badge ->
            name.isNotNullOrBlank() && badge.isNullOrEmpty()
        }

        // ==== UI Bindings ====
        val discountVisibleLiveData = discountPercentLiveData.map { it in 1..99 }
        val discountLabelLiveData = discountPercentLiveData.map { formatDiscount(it) }
        val bonusVisibleLiveData = bonusTextLiveData.map { it.isNotNullOrBlank() }
        val checkedLiveData = MutableLiveData(false)

        override val id: Long
            get() = bean.key()?.hashCode()?.toLong() ?: bean.idLong() ?: 0L
        val beanName: String
            get() = bean.beanName() ?: ""
    }

    companion object {
        const val TAG = "SubscriptionCardBinder"

        private fun trialLabel(bean: ProductBean): String {
            // Returns an empty string for any type other than the three-day trial, which makes
            // trialVisibleLiveData false.
            return if (bean.type() == ProductType.FREE_TRAIL3_DAYS.code) {
                R.string.free_trial.toResString()
            } else {
                ""
            }
        }

        private fun productName(product: ProductPriceItem): String {
            return product.productName()
        }

        private fun periodSuffix(bean: ProductBean, periodType: Long?): String {
            // The trial type always gets the three-day suffix and ignores periodType. Otherwise
            // codes 4, 1 and 2 map to the week, month and year strings, and any other code,
            // including null, maps to the default string.
            return if (bean.type() == ProductType.FREE_TRAIL3_DAYS.code) {
                " / ${ColorUtils.getString(R.string.trial_days, 3)}"
            } else {
                when (periodType) {
                    4L -> " / ${R.string.period_week.toResString()}"
                    1L -> " / ${R.string.period_month.toResString()}"
                    2L -> " / ${R.string.period_year.toResString()}"
                    else -> " / ${R.string.period_default.toResString()}"
                }
            }
        }

        private fun badgeLabel(bean: ProductBean): String {
            // Only promo types 7 and 8 produce a label. For any other type the empty result hides
            // the badge and lets the hint show.
            return when (bean.promoType()) {
                7L -> R.string.badge_all_day_gift.toResString()
                8L -> R.string.badge_effective_day_gift.toResString()
                else -> ""
            }
        }

        private fun discountPercent(product: ProductPriceItem): Int {
            // Converts the fractional rate to a whole percent. For example, 0.25 × 100 = 25, which
            // formatDiscount turns into "-25%".
            return ((product.discountRate() * 100).roundToInt())
        }

        private fun formatDiscount(percent: Int): String {
            return "-${percent}%"
        }

        private fun bonusText(product: ProductPriceItem): String? {
            // Returns the subtitle only when bonusCount is above zero. Otherwise it returns null,
            // which hides the bonus row.
            return product.subtitle().takeIf { product.bonusCount() > 0L }
        }

        private fun unitLabel(product: ProductPriceItem): String {
            // Falls back to the subtitle when the product name is empty.
            return (product.productName().ifEmpty { product.subtitle() }).toString()
        }
    }

    /**
     * Looked up by the view holder through getService, so a click reaches whatever host has
     * registered this listener.
     */
    fun interface ItemClickListener {
        fun onItemClick(item: Item)
    }
}
