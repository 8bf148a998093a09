/*
 * Shows a bottom-sheet dialog for buying credits, with a view model that holds the product list,
 * the current selection, the balance and the pay-button title. The fragment binds these through
 * data binding and forwards clicks, selection and span count to a RechargeDelegate. On creation
 * the view model selects the first cached product at once, then fetches a fresh list on the IO
 * dispatcher and keeps the selected position. A purchase, or a RefreshWalletEvent from the event
 * bus, reloads the list the same way. The agreement line at the bottom gets a clickable link,
 * without an underline, that opens the user agreement page.
 */
package com.pelneren.moss.business.wallet.impl.ui.recharge

import app.analytics.Event
import android.app.Activity
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.TypefaceSpan
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBinding
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.wallet.impl.WalletResources
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import wallet.databinding.RechargeDialogBinding
import ui.dialog.BaseBottomSheetDialogFragment
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.subscribe.PurchaseRequest
import payment.RefreshWalletEvent
import service.ServiceLocator
import app.settings.AppSettingService
import coroutine.AppDispatchers
import wallet.action.StatusMessage
import wallet.action.WalletRepository
import app.paging.StateViewModel

class RechargeDialogFragment: BaseBottomSheetDialogFragment(), RechargeView {


    class RechargeViewModel: StateViewModel(), RechargeContract.ViewModel {
        val loading3 = MutableLiveData<Boolean>(true)
        override val items = MutableLiveData<List<RechargeItemBinder.Item?>>(WalletRepository.creditProductList)
        /**
         * Read once when the view model is built and never updated afterwards; a negative balance
         * is shown as 0.
         */
        val balance = WalletRepository.userEquityFlow.value?.points?.coerceAtLeast(0)?.toString().orEmpty()
        override val selectedItem = MutableLiveData<RechargeItemBinder.Item?>(null)
        override val hasSelection = MutableLiveData(false)
        /**
         * Recomputed whenever the selection changes: null gives only the pay label, and a product
         * gives its formatted price, a space, then the label.
         */
        val selectedProductTitle = selectedItem.map { formatSelectedTitle(it) }
        override val isEventBusActive: Boolean = true

        init {
            loadProductList()
        }

        private fun reloadProducts() {
            loadProductList()
        }

        private fun formatSelectedTitle(selectedProduct: RechargeItemBinder.Item?): String {
            if (selectedProduct == null) {
                return ColorUtils.getString(WalletResources.Strings.recharge_pay)
            }
            return selectedProduct.formattedPrice + " " + ColorUtils.getString(WalletResources.Strings.recharge_pay)
        }

        fun loadProductList() {
            // Runs on the caller's thread and writes values directly, so the cached list shows the
            // first item selected before the fetch returns.
            // Keep the previously selected position in the refreshed list
            val selectedIndex = items.value?.indexOfFirst { it?.selected?.value == true } ?: -1
            items.value?.forEach { it?.selected?.value = false }
            items.value?.firstOrNull()?.selected?.value = true
            selectedItem.value = items.value?.firstOrNull()

            viewModelScope.launch(AppDispatchers.io()) {
                val newProducts = WalletRepository.getCreditProductList()
                val selectedItem = if (selectedIndex >= 0) {
                    newProducts?.getOrNull(selectedIndex)
                } else {
                    newProducts?.firstOrNull()
                }
                // postValue is used because this runs on the IO dispatcher; a null fetch result
                // posts an empty list and a null selection.
                selectedItem?.selected?.postValue(true)
                this@RechargeViewModel.selectedItem.postValue(selectedItem)
                items.postValue(newProducts ?: emptyList())
            }
        }

        /**
         * The store call runs on IO with a Google purchase request; the reload and onEnd then run
         * back on the scope's main thread, and only if the scope is still active.
         */
        override fun pay(activity: Activity, item: RechargeItemBinder.Item, payResultCallback: (StatusMessage) -> Unit) {
            val onEnd = payResultCallback
            viewModelScope.launch {
                val message = withContext(AppDispatchers.io()) {
                    WalletRepository.purchaseCredits(
                        activity = activity,
                        request = PurchaseRequest.Google,
                        combo = item.bean
                    )
                }
                reloadProducts()
                onEnd(message)
            }
        }

        /**
         * MAIN mode is needed because loadProductList sets LiveData values directly.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onRefreshWalletEvent(event: RefreshWalletEvent) {
            loadProductList()
        }
    }

    /**
     * Holds the click and selection logic; the RechargeView overrides below only forward to it.
     */
    private val presenter = RechargeDelegate()
    override val layoutResId: Int = WalletResources.Layouts.recharge_dialog
    override val draggable = false
    override val expandOnOpen = true
    override val dismissOnTouchOutside: Boolean = true
    override val viewModel: RechargeViewModel by viewModels()
    /**
     * Built lazily so the item binder gets this fragment as its RechargeView.
     */
    override val adapter: MultiTypeAdapter by lazy { createAdapter() }

    private fun createAdapter(): MultiTypeAdapter {
        return MultiTypeAdapter().apply {
            setHasStableIds(true)
            register(RechargeItemBinder.Item::class.java, RechargeItemBinder(presenter))
        }
    }

    private fun buildAgreementText(): CharSequence {
        val purchaseRule = ColorUtils.getString(WalletResources.Strings.user_agreement)
        val agreement = ColorUtils.getString(WalletResources.Strings.user_agreement_prefix) + purchaseRule
        val spanTxt = SpannableString(agreement)
        // The link is the first match of the rule text. It is styled only when it starts after
        // position 0, e.g. a 10-character prefix and 7-character rule give the span 10 to 17.
        val startIndex = agreement.indexOf(purchaseRule)
        val endIndex = startIndex + purchaseRule.length
        if (startIndex > 0 && endIndex <= spanTxt.length) {
            spanTxt.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // A click after the fragment is detached has no context and is ignored.
                    ServiceLocator.get(AppSettingService::class.java).launchUserAgreementPage(context ?: return)
                }

                // linkColor is set before super so that super paints the text in it; the underline
                // that super turns on is removed afterwards.
                override fun updateDrawState(ds: TextPaint) {
                    ds.linkColor = ColorUtils.getColor(this@RechargeDialogFragment, WalletResources.Colors.agreement_link)
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Weight-based Typeface.create needs API 28, so older devices keep the default weight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val typeSpan = TypefaceSpan(Typeface.create(Typeface.DEFAULT, 500, false))
                spanTxt.setSpan(typeSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return spanTxt

    }

    override val vm
        get() = viewModel

    private fun RechargeDialogBinding.bindViews() {
        privacyTxt.text = buildAgreementText()
        // Without LinkMovementMethod the ClickableSpan would not receive taps; highlightColor
        // tints the link while it is pressed.
        privacyTxt.movementMethod = LinkMovementMethod.getInstance()
        privacyTxt.highlightColor = ColorUtils.getColor(this@RechargeDialogFragment, WalletResources.Colors.agreement_highlight)
    }

    fun closeDialog() {
        FragmentUtils.dismissSafely(this)
    }

    override fun createBinding(view: View): ViewBinding {
        val binding = RechargeDialogBinding.bind(view).also { b ->
            b.lifecycleOwner = viewLifecycleOwner
            b.presenter = this
        }
        dialog?.window?.navigationBarColor = ColorUtils.getColor(this, WalletResources.Colors.navigation_bar)

        // The delegate gets the view model before the agreement text is built and the view event
        // is tracked.
        bind(viewModel)
        binding.bindViews()
        Event("credit_purchase_popup_view").trackFragment(this)
        return binding
    }

    override fun getTheme(): Int {
        return WalletResources.Styles.recharge_dialog_theme
    }

    companion object {
        /**
         * Each call creates a new fragment, shown under a fixed tag.
         */
        fun show3(fragmentManager: FragmentManager) {
            RechargeDialogFragment().show(fragmentManager, "RechargeDialogFragment")
        }
    }

    override fun onPayClick() {
        presenter.onPayClick()
    }

    override fun selectItem(item: RechargeItemBinder.Item) {
        presenter.selectItem(item)
    }

    /**
     * The receiving fragment is passed through, so the delegate's bind runs against it rather than
     * this one.
     */
    override fun Fragment.bind(viewModel: RechargeViewModel) {
        with(presenter) { this@bind.bind(viewModel) }
    }

    override fun getSpanCount(): Int {
        return presenter.getSpanCount()
    }
}
