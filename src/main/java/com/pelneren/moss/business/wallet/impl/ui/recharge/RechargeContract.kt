package com.pelneren.moss.business.wallet.impl.ui.recharge

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import wallet.action.StatusMessage

/** What the credit recharge screens (the dialog and the page) share. */
interface RechargeContract {
    /** The credit packs on sale, the one selected, and paying for one. */
    interface ViewModel {
        val items: LiveData<List<RechargeItemBinder.Item?>>
        val hasSelection: MutableLiveData<Boolean>
        val selectedItem: MutableLiveData<RechargeItemBinder.Item?>

        /** Buys [item] from the store; [payResultCallback] gets how the payment ended. */
        fun pay(activity: Activity, item: RechargeItemBinder.Item, payResultCallback: (StatusMessage) -> Unit)
    }
}

/** The click and selection logic of a recharge screen (RechargeDelegate). */
interface RechargeHandler {
    fun selectItem(item: RechargeItemBinder.Item)

    fun androidx.fragment.app.Fragment.bind(viewModel: RechargeContract.ViewModel)

    /** The background of a pack cell: the dialog's or the page's. */
    fun getLayoutId(): Int

    fun onPayClick()

    /** Pack cells per row. */
    fun getSpanCount(): Int = 3
}

/** A recharge screen: its view model, and the handler calls it forwards. */
interface RechargeView {
    val vm: RechargeDialogFragment.RechargeViewModel

    /** The pack cells' adapter. */
    val adapter: com.drakeet.multitype.MultiTypeAdapter

    fun onPayClick()

    fun selectItem(item: RechargeItemBinder.Item)

    fun androidx.fragment.app.Fragment.bind(viewModel: RechargeDialogFragment.RechargeViewModel)

    fun getSpanCount(): Int
}
