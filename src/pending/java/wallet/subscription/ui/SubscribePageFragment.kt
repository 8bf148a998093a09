/*
 * Shows one product's plan cards in a horizontally scrolled row and, beside them, up to five
 * equities of the selected plan plus a footer row. On binding it reads the product id from its
 * arguments, finds that product in the activity-scoped view model and puts its subscribe buttons
 * into comboItemsLiveData, whose observer rebuilds the card row. Selection is kept in two places,
 * each card's selectedLiveData flag and the shared viewModel.selectedPlan; selectPlan sets both,
 * and the selectedPlan observer scrolls to the card and recomputes itemsLiveData. onResume
 * restores or picks a selection, and header or footer clicks open the equity compare web page with
 * every card's combo id.
 */
package wallet.subscription.ui

import android.view.LayoutInflater
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.viewbinding.ViewBinding
import app.analytics.Event
import app.common.util.MainHandler
import app.paging.BaseFragment
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.wallet.impl.WalletResources
import com.pelneren.moss.common.util.stringRes
import list.binder.ItemBuilder
import list.binder.ItemSpec
import log.Logger
import model.ListItem
import network.manager.NetworkManager
import service.ServiceLocator
import webcontainer.WebContainerFactory
import wallet.databinding.WalletSubscribeBinding
import wallet.databinding.WalletSubscribeEquityBinding
import wallet.databinding.WalletSubscribeFooterBinding
import wallet.databinding.WalletSubscribeItemBinding
import kotlin.math.min

class SubscribePageFragment : BaseFragment() {
    /**
     * Built on first access; only EquityItem and FooterItem rows are registered, so itemsLiveData
     * must hold nothing else.
     */
    val adapter by lazy { createAdapter() }
    /**
     * Holds at most five equities of the selected card followed by one footer; only updateItems
     * sets it.
     */
    val itemsLiveData = MutableLiveData<List<ListItem>>()

    /**
     * Cards of the product named by the fragment argument; filled in onCreateBinding and observed
     * to rebuild the card row.
     */
    val comboItemsLiveData by lazy { createComboItemsLiveData() }

    override val layoutId: Int = WalletResources.Layouts.wallet_subscribe_page_fragment

    /**
     * Activity-scoped, so selectedPlan and productList are the same instances for every fragment
     * of this activity that uses this view model.
     */
    private val viewModel by activityViewModels<SubscribeFragment.SubscribeViewModel>()

    override fun getBinding(): WalletSubscribeBinding? {
        return super.getBinding() as? WalletSubscribeBinding
    }

    override fun onCreateBinding(itemView: View): ViewBinding {
        val updateBinding = WalletSubscribeBinding.bind(itemView)
        updateBinding.lifecycleOwner = viewLifecycleOwner
        // The binding's viewModel variable is this fragment, not the activity's view model.
        updateBinding.viewModel = this

        // getLong gives 0 when the key is absent and targetId is null without arguments; in both
        // cases a product matches only if its id equals that value.
        val targetId = arguments?.getLong(ARG_ITEM_ID_KEY)
        val targetItem = viewModel.productList.value?.firstOrNull { it.id == targetId }
        // Without a matching product or buttons, comboItemsLiveData stays unset and onResume
        // returns before selecting anything.
        targetItem?.subscribeButtons?.let {
            comboItemsLiveData.value = it
        }
        updateBinding.includedItem.detailsButton.setOnClickListener { onHeaderClick(it) }

        // Every new selection, including the one set in onResume, scrolls the row to that card and
        // rebuilds the equity rows.
        viewModel.selectedPlan.observe(viewLifecycleOwner) { item ->
            onSelectionChanged(updateBinding, item)
        }
        comboItemsLiveData.observe(viewLifecycleOwner) { list ->
            renderPlanList(updateBinding, list)
        }

        return updateBinding
    }

    override fun onResume() {
        super.onResume()

        // Prefers a card already flagged selected, such as when the fragment resumes again, so the
        // earlier choice is kept; otherwise the first card is chosen.
        val defaultSelected = comboItemsLiveData.value?.firstOrNull { it.selectedLiveData.value == true }
        if (defaultSelected == null) {
            // With no cards the method returns here and skips updateItems, leaving itemsLiveData
            // as it was.
            val firstItem = comboItemsLiveData.value?.firstOrNull() ?: return
            selectPlan(firstItem)

        } else {
            // selectPlan would return early for a card that is already selected, so the view model
            // is updated directly to retrigger scrolling and item updates.
            viewModel.selectedPlan.value = defaultSelected
        }

        updateItems()
    }

    private fun onHeaderClick(view: View) {
        openEquityCompare("header")
    }
    private fun onSelectionChanged(updateBinding: WalletSubscribeBinding, item: SubscriptionCardBinder.Item) {
        val selectedIndex = comboItemsLiveData.value?.indexOf(item) ?: -1
        if (selectedIndex != -1) {
            // Posted so the scroll runs on a later main-thread pass, after the card views added by
            // renderPlanList have been laid out and have a left offset.
            MainHandler.handler.post { scrollToChild(updateBinding, selectedIndex) }
        }
        updateItems()
    }

    private fun scrollToChild(updateBinding: WalletSubscribeBinding, targetIndex: Int)  {
        // The child index equals the list index because renderPlanList adds one view per item in
        // list order.
        val targetView = updateBinding.itemContainer.getChildAt(targetIndex)
        // Scrolling by the card's left edge puts it at the start of the row, e.g. a card at left
        // 600 px scrolls the view to x 600.
        val offset = targetView.left
        updateBinding.scrollView.smoothScrollTo(offset, 0)
    }

    private fun renderPlanList(
        updateBinding: WalletSubscribeBinding,
        list: List<SubscriptionCardBinder.Item>
    ) {
        // Rebuilds every card view on each list change, dropping earlier bindings and click
        // listeners.
        updateBinding.itemContainer.removeAllViews()

        // The default check only applies while no card is flagged.
        var allowDefaultChecked = true
        // One highlighted or marked card turns the default off for all cards; e.g. three cards
        // with the second marked leaves all three unchecked.
        list.forEach {
            if (it.highlightedLiveData.value == true || it.markedLiveData.value == true) {
                allowDefaultChecked = false
            }
        }

        for (item in list) {
            // Inflated without attaching, then added, so children stay in list order for
            // scrollToChild.
            val bindItem = WalletSubscribeItemBinding.inflate(LayoutInflater.from(requireContext()), updateBinding.itemContainer, false)
            updateBinding.itemContainer.addView(bindItem.root)

            // checked is separate from selected and is overwritten on every render regardless of
            // its earlier value.
            item.checkedLiveData.value = allowDefaultChecked
            bindItem.item = item
            bindItem.lifecycleOwner = viewLifecycleOwner

            bindItem.root.setOnClickListener { view ->
                onPlanItemClicked(item, view)
            }
        }
    }

    private fun onPlanItemClicked(item: SubscriptionCardBinder.Item, view: View) {
        selectPlan(item)
    }

    fun selectPlan(item: SubscriptionCardBinder.Item) {
        // Skipping the current card avoids re-setting selectedPlan, which would scroll again and
        // rebuild the equity rows.
        if (item.selectedLiveData.value == true) {
            return
        }

        // Clears every card first so at most one card in this list is flagged selected.
        comboItemsLiveData.value?.forEach {
            it.selectedLiveData.value = false
        }

        item.selectedLiveData.value = true
        // Set after the flags so the observer's updateItems finds this card through
        // selectedLiveData.
        viewModel.selectedPlan.value = item
    }


    private fun openEquityCompare(from: String) {
        val domain = NetworkManager.getDomain()
        // Despite its name, this joins every card's combo id, e.g. 11,12,13, and is null when
        // there are no cards.
        val selectedPlan = comboItemsLiveData.value?.joinToString(",") {
            formatPlanLabel(it)
        }
        // This full URL is only logged; the page is opened by relative path with the ids passed in
        // extraParams.
        val url = "$domain/subscribe/equity-compare.html?comboList=${selectedPlan}"
        Logger.log(TAG) { "url:${url}" }

        Event("view_details_click", mapOf("position" to from)).trackFragment(this)
        // The same comma-joined combo ids, falling back to an empty string when there are no
        // cards.
        val params = mapOf("comboList" to (comboItemsLiveData.value?.joinToString(",") { formatPlanTitle(it) }?: ""))
        val webcontainerFactory = ServiceLocator.get<WebContainerFactory>()
        webcontainerFactory.startBizWebPage(requireContext(), stringRes(WalletResources.Strings.wallet_equity_compare_title), "videoApp_android",
            url = "subscribe/equity-compare.html", showNav = true, leftButtonSize =  0,
            navBarBackgroundColor =  "#111213", titleColor = "#FFFFFF", statusBar = "light", extraParams = params)
    }

    /**
     * formatPlanTitle and formatPlanLabel both return the combo id as text.
     */
    private fun formatPlanTitle(item: SubscriptionCardBinder.Item) = item.bean.comboId.toString()

    private fun formatPlanLabel(item: SubscriptionCardBinder.Item) = item.bean.comboId.toString()

    private fun createComboItemsLiveData(): MutableLiveData<List<SubscriptionCardBinder.Item>> = MutableLiveData()

    private fun createAdapter(): MultiTypeAdapter  = MultiTypeAdapter().apply {
        // Stable ids keep row identity across updates; EquityItem ids come from its description
        // hash.
        setHasStableIds(true)

        // Equity item
        val equityItemSpec = ItemSpec(layout = WalletResources.Layouts.wallet_subscribe_equity_item, initializer = {
            initEquityBinder(this)
        }, binder = { item, payload ->
            bindEquityItem(this, item, payload)
        })
        register(EquityItem::class.java, equityItemSpec)

        // Footer item.
        val footerItemSpec = ItemSpec(
            layout = WalletResources.Layouts.wallet_subscribe_footer_item,
            initializer = { initFooterBinder(this) },
            binder = { item, payload -> bindFooterItem(this, item, payload) }
        )
        register(FooterItem::class.java, footerItemSpec)
    }

    private fun initEquityBinder(holder: ItemBuilder)  = holder.apply {
        setBinding(WalletSubscribeEquityBinding.bind(itemView))
    }

    /**
     * The whole item is rebound; the payload list is not read.
     */
    private fun bindEquityItem(builder: ItemBuilder, item: EquityItem, payload: List<Any>) {
        (builder.binding as WalletSubscribeEquityBinding).apply {
            this.item = item
        }
    }

    private fun initFooterBinder(builder: ItemBuilder) = builder.apply {
        setBinding(WalletSubscribeFooterBinding.bind(itemView))
    }

    private fun bindFooterItem(builder: ItemBuilder, item: FooterItem, payload: List<Any>) = builder.apply {
        (binding as WalletSubscribeFooterBinding).apply {
            // Set on every bind, replacing the listener left on a reused view.
            root.setOnClickListener { onFooterClick(root) }
        }
    }

    private fun onFooterClick(view: View) {
        openEquityCompare("footer")
    }

    fun updateItems() {
        val currentPlan = comboItemsLiveData.value?.firstOrNull { it.selectedLiveData.value == true }

        // With no selected card, or a null equity list, itemsLiveData is left unchanged.
        currentPlan?.bean?.let {
            val itemsList = it.equityList?.map {
                EquityItem(it.desc, it.icon, it.detail)
            } ?: return@let

            val size = itemsList.size
            val takeCount = 5
            // Caps rows at five: eight equities keep the first five, three keep all three.
            val filteredList = itemsList.subList(0, min(size, takeCount))

            // The footer is appended after the cap, so the list holds up to six items.
            itemsLiveData.value = filteredList + FooterItem()
        }
    }

    companion object {
        const val ARG_ITEM_ID_KEY = "ITEM_ID_KEY"

        const val TAG = "SubscribePageFragment"

        fun newInstance(id: Long) = SubscribePageFragment().apply {
            // The product id travels in arguments, which survive fragment recreation, and is read
            // back in onCreateBinding.
            arguments = bundleOf(ARG_ITEM_ID_KEY to id)
        }
    }
}
