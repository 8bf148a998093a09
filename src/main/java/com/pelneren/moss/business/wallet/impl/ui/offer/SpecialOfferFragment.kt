/*
 * Shows a timed promotion screen where the user picks one offer and buys it. The parcelled
 * arguments carry the promotion items and a countdown in seconds, and they seed the view model
 * through its factory. The fragment adds one row per item and keeps exactly one row checked. It
 * runs the purchase off the main thread and closes the page after a successful buy, when the item
 * list is empty, or when the countdown reaches zero. The observers are registered in onViewCreated
 * before startCountdown is called, so no countdown value is missed.
 */
package com.pelneren.moss.business.wallet.impl.ui.offer

import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import app.analytics.Event
import args.readArgument
import coroutine.backgroundDispatcher
import org.greenrobot.eventbus.EventBus as MessageBus
import app.paging.ContentState
import app.paging.LoadFragment
import app.paging.LoadingState
import app.paging.StateViewModel
import app.subscribe.PurchaseRequest as PayChannel
import payment.SubscriptionChangedEvent
import event.EventModel
import app.transactions.model.ProductBean
import app.transactions.model.ProductItem2
import app.transactions.model.PromotionInfo
import app.ui.ViewModelHost
import fragment.params.FragmentEventParams as ViewModelHostImpl
import com.pelneren.moss.business.wallet.impl.R
import com.pelneren.moss.common.util.finishPage
import com.pelneren.moss.common.util.getResColor
import com.pelneren.moss.common.util.getResString
import com.pelneren.moss.common.util.hasContent
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import wallet.action.Status
import wallet.action.WalletRepository
import wallet.databinding.SpecialOfferBinding
import wallet.databinding.SubItemBinding

class SpecialOfferFragment : LoadFragment(), ViewModelHost<EventModel> by ViewModelHostImpl<EventModel>() {

    override fun getLayoutId(): Int = R.layout.special_offer

    override val viewModel: ViewModel by viewModels {
        // The fragment's arguments must hold SpecialOfferArgs, otherwise the !! throws; the
        // factory passes them on so the items and the countdown start from them.
        ViewModel.SpecialOfferViewModelFactory(arguments?.readArgument<SpecialOfferArgs>()!!)
    }

    override val pageName: String = "special_offer_page"

    fun onCloseClick() {
        finishPage()
    }

    /**
     * Keeps a single selection by clearing every item's checked flag before setting the chosen
     * one; selectedItem is what onSubscribeClick buys.
     */
    fun onItemClick(item: ViewModel.SubItem) {
        viewModel.items.value?.forEach { it.checked.value = false }
        viewModel.selectedItem.value = item
        item.checked.value = true
    }

    fun onSubscribeClick() {
        // Shows the loading state before the purchase; the end of the coroutine puts the screen
        // back to ContentState.
        viewModel.loadState.value = LoadingState("", true)
        Event(
            "subscription_click",
            mapOf("activity" to "weekly_premium", "triggerType" to viewModel.args.triggerType)
        ).trackFragment(this)
        lifecycleScope.launch {
            val item = viewModel.selectedItem.value ?: return@launch
            val result = withContext(backgroundDispatcher()) {
                // Buys the item's discount bean, not its product, through the Google channel; this
                // call runs on the background dispatcher and the result is handled back in
                // lifecycleScope.
                WalletRepository.subscribe(requireActivity(), PayChannel.Google, item.discount, null)
            }
            when (result.status) {
                Status.Success -> {
                    // Posts SubscriptionChangedEvent on the default bus so subscribers can react
                    // to the new subscription, then closes the page.
                    MessageBus.getDefault().post(SubscriptionChangedEvent())
                    finishPage()
                }
                else -> viewModel.loadState.value = ContentState()
            }
            viewModel.loadState.value = ContentState()
        }
    }

    override fun onShow() {
        super.onShow()
        Event(
            "page_view",
            mapOf("activity" to "weekly_premium", "triggerType" to viewModel.args.triggerType)
        ).trackFragment(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no binding there is no view, so nothing is observed and the countdown does not
        // start.
        binding?.let { binding ->
            viewModel.items.observe(viewLifecycleOwner) { items ->
                if (!items.isNullOrEmpty()) {
                    // Each list emission selects the first item and rebuilds the rows;
                    // removeAllViews keeps a repeated emission from doubling the rows.
                    onItemClick(items.first())
                    binding.itemContainer.removeAllViews()
                    items.forEach { item ->
                        binding.itemContainer.addView(SubItemBinding.inflate(layoutInflater).apply {
                            fragment = this@SpecialOfferFragment
                            lifecycleOwner = viewLifecycleOwner
                            this.item = item
                        }.root)
                    }
                } else {
                    // A null or empty list closes the page.
                    finishPage()
                }
            }
            viewModel.countdownSeconds.observe(viewLifecycleOwner) {
                // Closes the page once the posted countdown reaches zero or below.
                if (it <= 0) {
                    finishPage()
                }
            }
            viewModel.startCountdown()
        }
    }

    override val binding: SpecialOfferBinding?
        get() = super.binding as? SpecialOfferBinding

    /**
     * Wires the fragment, view model and view lifecycle owner into the layout so its bindings can
     * call the click handlers and observe LiveData.
     */
    override fun createBinding(view: View): SpecialOfferBinding {
        return SpecialOfferBinding.bind(view).apply {
            fragment = this@SpecialOfferFragment
            viewModel = this@SpecialOfferFragment.viewModel
            lifecycleOwner = viewLifecycleOwner
        }
    }

    @Parcelize
    class SpecialOfferArgs(val promotionItems: List<ViewModel.SubItem>, val countdown: Int, var triggerType: String = "") : Parcelable

    class ViewModel(val args: SpecialOfferArgs) : StateViewModel() {
        /** The page's loading state (the state the load fragment shows). */
        val loadState get() = state

        /**
         * Requires promotionItems to be non-empty, because first() throws on an empty list.
         */
        var selectedItem = MutableLiveData<SubItem>(args.promotionItems.first())
        val items = MutableLiveData(args.promotionItems)

        val countdownSeconds = MutableLiveData(args.countdown).apply {
            observeForever { }
        }
        /**
         * Splits the seconds for display and drops whole hours: 125 gives minutes "02" and seconds
         * "05", and 3725 also gives "02" and "05".
         */
        val minutesText: LiveData<String> = countdownSeconds.map {
            "%02d".format((it % 3600) / 60)
        }
        val secondsText: LiveData<String> = countdownSeconds.map {
            "%02d".format(it % 60)
        }

        private var countdownThread: Thread? = null

        override fun onCleared() {
            countdownThread?.interrupt()
            super.onCleared()
        }

        // Counts down once per second until zero
        fun startCountdown() {
            if (countdownThread != null) return
            // The worker thread decrements a local copy and posts each value so observers on the
            // main thread receive it. The first decrement is posted right away: a start of 3 posts
            // 2, then 1 after one second, then 0 after two seconds.
            countdownThread = Thread {
                var counter = countdownSeconds.value ?: 0
                try {
                    while (counter > 0) {
                        counter -= 1
                        countdownSeconds.postValue(counter)
                        Thread.sleep(1000)
                    }
                } catch (e: InterruptedException) {
                }
            }.apply { start() }
        }

        class SpecialOfferViewModelFactory(private val args: SpecialOfferArgs) : ViewModelProvider.Factory {
            /**
             * Ignores modelClass and always builds ViewModel from the held args.
             */
            override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return ViewModel(args) as T
            }
        }

        @Parcelize
        class SubItem(val promotionInfo: PromotionInfo, val product: ProductItem2) : Parcelable {
            val promotionName: String? = promotionInfo.name

            /**
             * Uses a default ProductBean when the promotion carries none, so period, price and
             * label always have a bean to read.
             */
            val discount = promotionInfo.productBean ?: ProductBean()

            val productName: String = product.name
            /**
             * Gives null when the price amount is not positive, so only a positive price is shown
             * as the highlight.
             */
            val highlight get() = if (product.priceAmount > 0) product.priceText else null
            val highlightedPrice = SpannableString(getResString(R.string.special_offer_price, highlight ?: "")).apply {
                // Colours only the first place where the highlight text appears in the formatted
                // string; if it is not found, no span is set.
                highlight?.let { target ->
                    indexOf(target).let {
                        if (it > -1) setSpan(ForegroundColorSpan(getResColor(R.color.special_offer_highlight)), it, it + target.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }

            /**
             * Uses the product id as the title when the name is empty.
             */
            val title get() = if (product.name.isEmpty()) product.id.toString() else product.name
            val description: String = getResString(R.string.special_offer_description, productName)

            val checked = MutableLiveData(false)

            /**
             * Maps periodType 1, 2 and 4 to week, month and season, and any other value to the
             * default period text.
             */
            val period: String = when (discount.periodType) {
                1L -> " / ${getResString(R.string.period_week)}"
                2L -> " / ${getResString(R.string.period_month)}"
                4L -> " / ${getResString(R.string.period_season)}"
                else -> " / ${getResString(R.string.period_default)}"
            }

            val priceText = MutableLiveData(discount.originalPrice)

            val discountLabel get() = discount.label ?: ""

            val available = hasContent(discount.originalPrice)
        }
    }
}
