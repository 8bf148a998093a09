package com.pelneren.moss.business.wallet.impl.ui.recharge

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBinding
import app.paging.BaseFragment
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.wallet.impl.WalletResources
import wallet.databinding.RechargeDialogBinding

/**
 * The credit recharge page (RechargeActivity): the recharge sheet's content in a page, the credit
 * packs with one selected, the balance and the pay button, through the same view model and
 * RechargeDelegate. A payment leaves the page open.
 */
class RechargeFragment : BaseFragment(), RechargeView {
    private val presenter = RechargeDelegate()
    override val vm: RechargeDialogFragment.RechargeViewModel by viewModels()
    override val adapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter().apply { register(RechargeItemBinder.Item::class.java, RechargeItemBinder(presenter)) }
    }

    override fun getLayoutId(): Int = WalletResources.Layouts.recharge_dialog

    override fun createBinding(view: View): ViewBinding {
        bind(vm)
        return RechargeDialogBinding.bind(view).also {
            it.lifecycleOwner = viewLifecycleOwner
            it.presenter = this
        }
    }

    override fun onPayClick() = presenter.onPayClick()

    override fun selectItem(item: RechargeItemBinder.Item) = presenter.selectItem(item)

    override fun Fragment.bind(viewModel: RechargeDialogFragment.RechargeViewModel) {
        with(presenter) { this@bind.bind(viewModel) }
    }

    override fun getSpanCount(): Int = presenter.getSpanCount()
}
