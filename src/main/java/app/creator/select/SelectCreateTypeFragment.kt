/*
 * Shows a page that lists four creation types in a RecyclerView, adding them one at a time so the
 * item animator plays each insertion. onViewCreated attaches the fragment, runs the base setup,
 * then calls initViews. initViews registers the binder, wires the adapter and launches a coroutine
 * that fills the list. The binding receives this fragment and the view lifecycle owner, and each
 * onTick tracks a view event.
 */
package app.creator.select

import coroutine.AppDispatchers
import app.creator.databinding.ColumnInstance
import app.ui.animator.ListItemAnimator
import app.creator.select.binder.CreateTypeBinder
import app.analytics.Event
import app.common.util.setActivityTransparentNavigationBar
import app.generation.CreateType
import app.paging.BaseFragment
import app.ui.ViewModelHost
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.pelneren.moss.business.creator.impl.CreatorRes
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.ViewUtils
import fragment.params.FragmentEventParams
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import log.Logger
import com.drakeet.multitype.MultiTypeAdapter
import event.EventModel

class SelectCreateTypeFragment: BaseFragment(), ViewModelHost<EventModel> by FragmentEventParams<EventModel>() {
    private val createTypes = listOf(
        CreateTypeBinder.Item(CreateType.I2V),
        CreateTypeBinder.Item(CreateType.T2V),
        CreateTypeBinder.Item(CreateType.A2I),
        CreateTypeBinder.Item(CreateType.S2V),
    )

    /**
     * Stable IDs let RecyclerView match items across changes; the list starts empty and is filled
     * in initViews.
     */
    val adapter = MultiTypeAdapter().apply {
        items = mutableListOf()
        setHasStableIds(true)
    }

    override fun onTick() {
        super.onTick()
        Event("tabbar_create_wnd_view").trackFragment(this)
    }

    override fun getLayoutId(): Int = CreatorRes.LayoutIds.selectCreateTypeFragment

    fun initViews(view: View, savedInstanceState: Bundle?) {
        adapter.register(CreateTypeBinder.Item::class.java, CreateTypeBinder())
        activity?.setActivityTransparentNavigationBar()
        binding?.run {
            // This adapter is a fragment field that outlives the view, so a recreated view resets
            // the list before the staggered inserts.
            adapter.items = mutableListOf()
            recyclerView.adapter = adapter
            recyclerView.itemAnimator = ListItemAnimator().apply { addDuration = 120 }
            // Items are inserted one at a time, 30 ms apart.
            viewLifecycleOwner.lifecycleScope.launch(AppDispatchers.main()) {
                createTypes.forEachIndexed { index, _ ->
                    (adapter.items as? MutableList<Any>)?.add(createTypes[index])
                    adapter.notifyItemInserted(index)
                    Logger.log("SelectCreateTypeFragment") { "notifyItemInserted $index" }
                    // The coroutine runs on viewLifecycleOwner's scope, so destroying the view
                    // cancels any remaining inserts.
                    delay(30L)
                }
            }
            // Runs without waiting for the coroutine, so the 300 ms show overlaps the item
            // inserts.
            ViewUtils.showWithAnimation(view, 300L)

        }
    }

    override val binding: ColumnInstance?
        get() = super.binding as? ColumnInstance

    override fun createBinding(view: View): ColumnInstance {
        return ColumnInstance.bind(view).apply {
            fragment = this@SelectCreateTypeFragment
            lifecycleOwner = viewLifecycleOwner
        }
    }

    fun onCloseClick() {
        FragmentUtils.closePage(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        attachFragment(this)
        super.onViewCreated(view, savedInstanceState)
        initViews(view, savedInstanceState)
    }

    override val pageName: String
        get() = eventModel()?.pageName ?: "select_create_type_page"
}
