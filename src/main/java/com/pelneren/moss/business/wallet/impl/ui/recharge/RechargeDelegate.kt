/*
 * Drives the recharge screen's actions for a fragment, which may be a full page or a
 * DialogFragment popup: selecting one credit package, paying for it and sending analytics events.
 * bind must run first, because it stores the fragment and view model that the other methods read;
 * without them they return early. Payment goes through the view model, and its callback hides
 * loading, tells the user the outcome, closes a dialog host on success or timeout, and logs the
 * result.
 */
package com.pelneren.moss.business.wallet.impl.ui.recharge

import app.analytics.Event
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.pelneren.moss.business.wallet.impl.R
import com.pelneren.moss.business.wallet.impl.ui.recharge.RechargeItemBinder.Item
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import app.subscribe.EnabledFlag
import org.greenrobot.eventbus.EventBus as EventDispatcher
import wallet.action.Status
import wallet.action.StatusMessage
import wallet.action.WalletRepository
import app.transactions.model.ProductPriceItem
import product.priceOf
import app.common.util.BootUtil
import java.util.concurrent.TimeUnit
import app.ui.DialogController
import app.paging.LoadingState

class RechargeDelegate : RechargeHandler {
    private var fragment: Fragment? = null
    private var viewModel: RechargeContract.ViewModel? = null

    /**
     * Keeps a single selection: every item is cleared first, then the given one is marked, and the
     * view model's selection state is updated to match.
     */
    override fun selectItem(item: Item) {
        val viewModel = viewModel ?: return
        viewModel.items.value?.forEach {
            it?.selected?.setValue(false)
        }
        item.selected.setValue(true)
        viewModel.hasSelection.setValue(true)
        viewModel.selectedItem.setValue(item)
    }

    /**
     * Called as an extension on the hosting fragment, so this here is that fragment.
     */
    override fun Fragment.bind(viewModel: RechargeContract.ViewModel) {
        this@RechargeDelegate.fragment = this
        this@RechargeDelegate.viewModel = viewModel
    }

    override fun getLayoutId(): Int {
        // Picks the dialog or page content according to whether the bound fragment is a
        // DialogFragment.
        return if (fragment is DialogFragment) {
            R.drawable.recharge_dialog_content
        } else {
            R.drawable.recharge_page_content
        }
    }

    /**
     * Sends up to three analytics events for a completed payment. The order id is taken from the
     * result message, or is empty when the message is null.
     */
    fun reportPaymentEvents(result: StatusMessage, productItem: ProductPriceItem) {
        val fragment = fragment ?: return

        // new_user_payment
        val hasPurchased = WalletRepository.hasPurchased
        if (!hasPurchased) {
            val firstLaunchTimeStamp = BootUtil.firstLaunchTimeStamp
            val currentTime = System.currentTimeMillis()

            // toHours truncates, so a purchase 23h59m after first launch counts as 23 hours and
            // qualifies, while one at 24h does not.
            val hours = TimeUnit.MILLISECONDS.toHours(currentTime - firstLaunchTimeStamp)
            if (hours < 24) {
                Event(
                    name = "new_user_payment",
                    params = mutableMapOf(
                        "order_id" to (result.message ?: ""),
                        "payment_time" to System.currentTimeMillis()
                            .toString(),
                        "payment_type" to "credit",
                        "price" to priceOf(productItem).toString(),
                        "price_unit" to productItem.getPriceUnit(),
                    )
                ).trackFragment(fragment)
                // Set only when the new-user event fires, so later payments skip it. A first
                // purchase after 24 hours leaves the flag unchanged.
                WalletRepository.hasPurchased = true
            }
        }
        // app_buycredits
        Event(
            name = "app_buycredits",
            params = mutableMapOf(
                "order_id" to (result.message ?: ""),
                "payment_time" to System.currentTimeMillis()
                    .toString(),
                "price" to priceOf(productItem).toString(),
                "price_unit" to productItem.getPriceUnit(),
            )
        ).trackFragment(fragment)

        // app_purchase
        Event(
            name = "app_purchase",
            params = mutableMapOf(
                "order_id" to (result.message ?: ""),
                "payment_time" to System.currentTimeMillis()
                    .toString(),
                "payment_type" to "credit",
                "price" to priceOf(productItem).toString(),
                "price_unit" to productItem.getPriceUnit(),
            )
        ).trackFragment(fragment)
    }

    override fun onPayClick() {
        val fragment = fragment ?: return
        val viewModel = viewModel ?: return

        // 生成订单并且去支付
        val rechargeItems = viewModel.items.value ?: return
        // Pays for the first item marked selected. With no items or no selection, nothing happens.
        val item = rechargeItems.firstOrNull {
            it?.selected?.value == true
        } ?: return

        // The click event name tells the page apart from the dialog popup.
        Event(
            name = if (fragment !is DialogFragment) {
                "credit_purchase_pay_click"
            } else {
                "credit_purchase_popup_pay_click"
            }
        ).putLong("credit_amount", item.bean.getCreditAmount())
            .putLong("credit_cost", item.bean.getCreditCost())
            .trackFragment(fragment)


        (fragment as? DialogController)?.showLoading(
            fragment,
            LoadingState("", true)
        )
        // pay needs the host activity, and the method returns here without one. In the callback,
        // loading is hidden before the alive check, and a fragment that is no longer alive gets no
        // toast, no dismissal and no result event.
        viewModel.pay(
            fragment.activity ?: return,
            item,
            payResultCallback = { result ->
                (fragment as? DialogController)?.hideLoading(fragment)
                if (!FragmentUtils.isAlive(fragment)) return@pay
                when (result.status) {
                    // Every status that reaches this switch is followed by the result event, whose
                    // result_type is the status name lowercased, so Timeout becomes timeout.
                    Status.Failed -> {
                        ColorUtils.showToast(R.string.recharge_pay_failed)
                    }

                    Status.Cancel -> {
                        // Nothing to do.
                    }

                    // Timeout is handled like success apart from the toast: an enabled flag is
                    // posted on the event bus and a dialog host is dismissed.
                    Status.Timeout, Status.Success -> {
                        if (result.status == Status.Success) {
                            ColorUtils.showToast(R.string.recharge_pay_success)
                        }

                        // Hide dialog.
                        EventDispatcher.getDefault().post(EnabledFlag(true))
                        (fragment as? DialogFragment)?.let {
                            FragmentUtils.dismissSafely(it)
                        }
                    }
                }


                Event(name = "credit_purchase_pay_result")
                    .putLong("credit_amount", item.bean.getCreditAmount())
                    .putLong("credit_cost", item.bean.getCreditCost())
                    .putString("result_type", result.status.name.lowercase())
                    .trackFragment(fragment)
            },
        )
    }
}
