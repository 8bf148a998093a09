/*
 * A hand-written view binding for the asset container page. The fragment setter wires every button
 * to the container fragment's actions. The viewModel and lifecycleOwner setters each call observe,
 * which does its work only once both are set. observe applies the folder-dependent title and
 * visibilities once, then follows selection mode, the count text and allSelected.
 */
package feed.binding

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import app.feed.asset.AssetContainerFragment
import app.feed.asset.AssetFeedModel
import app.feed.asset.PageMode
import com.google.android.material.tabs.TabLayout
import com.pelneren.moss.business.feed.impl.R

/**
 * Binding of layout asset_container: the title row (new folder, favourite-only, select / cancel),
 * the tabs and their pages, and the selection bar with its count and batch actions.
 */
class AssetContainerBinding private constructor(private val rootView: View) : ViewBinding {

    val tvPageTitle: TextView = rootView.findViewById<TextView>(R.id.tv_page_title)!!
    val tvNewFolder: TextView = rootView.findViewById<TextView>(R.id.tv_new_folder)!!
    val tvFavouriteOnly: TextView = rootView.findViewById<TextView>(R.id.tv_favourite_only)!!
    val tvSelect: TextView = rootView.findViewById<TextView>(R.id.tv_select)!!
    val tabLayout: TabLayout = rootView.findViewById<TabLayout>(R.id.tabLayout)!!
    val viewPager: ViewPager2 = rootView.findViewById<ViewPager2>(R.id.viewPager)!!
    val selectionBar: View = rootView.findViewById<View>(R.id.selection_bar)!!
    val tvSelectionCount: TextView = rootView.findViewById<TextView>(R.id.tv_selection_count)!!
    val btnFavourite: View = rootView.findViewById<View>(R.id.btn_favourite)!!
    val btnAddToFolder: View = rootView.findViewById<View>(R.id.btn_add_to_folder)!!
    val btnRemoveFromFolder: View = rootView.findViewById<View>(R.id.btn_remove_from_folder)!!
    val btnDelete: View = rootView.findViewById<View>(R.id.btn_delete)!!

    var viewModel: AssetFeedModel? = null
        set(value) {
            field = value
            observe()
        }

    var fragment: AssetContainerFragment? = null
        set(value) {
            field = value
            // Setting null keeps the previous listeners, which go on calling the earlier fragment.
            value ?: return
            tvNewFolder.setOnClickListener { value.refreshChildFeeds() }
            tvFavouriteOnly.setOnClickListener { value.toggleFavouriteOnly() }
            tvSelect.setOnClickListener { value.toggleSelection() }
            btnDelete.setOnClickListener { value.deleteSelected() }
            btnFavourite.setOnClickListener { value.favoriteSelected() }
            btnAddToFolder.setOnClickListener { value.addSelectedToFolder() }
            btnRemoveFromFolder.setOnClickListener { value.removeSelectedFromFolder() }
        }

    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            observe()
        }

    override fun getRoot(): View = rootView

    /**
     * Runs only once both the view model and the owner are set, so either setter may come first.
     * Each further call of either setter adds another set of observers on the same LiveData.
     */
    private fun observe() {
        val model = viewModel ?: return
        val owner = lifecycleOwner ?: return
        // A folder page shows a folder header and is neither the default page nor the create page.
        // It takes the folder title and swaps add-to-folder for remove-from-folder. On the default
        // page the title is kept, new folder and add are shown, and remove is hidden.
        val folderPage = model.isShowsFolderHeader() && !model.isDefaultOrCreate()
        if (folderPage) tvPageTitle.text = model.getFolderTitle()
        tvNewFolder.visibility = if (model.isDefaultOrCreate()) View.VISIBLE else View.GONE
        btnAddToFolder.visibility = if (folderPage) View.GONE else View.VISIBLE
        btnRemoveFromFolder.visibility = if (folderPage) View.VISIBLE else View.GONE
        model.selectionType.observe(owner) {
            val selecting = it == PageMode.Selection
            selectionBar.visibility = if (selecting) View.VISIBLE else View.GONE
            tvSelect.setText(if (selecting) R.string.asset_cancel else R.string.asset_select)
        }
        model.getSelectionCount().observe(owner) { tvSelectionCount.text = it }
        model.allSelected.observe(owner) {
            // A null allSelected counts as false and gives the secondary text colour.
            tvFavouriteOnly.setTextColor(rootView.context.getColor(if (it == true) R.color.link else R.color.secondary_text))
        }
    }

    companion object {
        fun bind(view: View): AssetContainerBinding = AssetContainerBinding(view)
    }
}
