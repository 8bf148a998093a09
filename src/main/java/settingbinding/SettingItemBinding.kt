/*
 * Binds one item_setting tile from a SettingItem. executePendingBindings shows either the add view
 * or the image with its delete button. Setting eventHandler routes taps on the tile and on delete
 * to the view holder.
 */
package settingbinding

import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.pelneren.moss.business.setting.impl.R
import feedback.SettingItemBinder

/** Binding of layout item_setting: the add tile (selected), or a picked image with its delete button. */
class SettingItemBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Each of these views must exist in the layout; a missing id fails with a NullPointerException
     * when the binding is created.
     */
    val image: ImageView = rootView.findViewById<ImageView>(R.id.setting_item_image)!!
    val add: View = rootView.findViewById<View>(R.id.setting_item_add)!!
    val delete: View = rootView.findViewById<View>(R.id.setting_item_delete)!!

    var viewModel: SettingItemBinder.SettingItem? = null

    var lifecycleOwner: LifecycleOwner? = null

    var eventHandler: SettingItemBinder.SettingItemViewHolder? = null
        set(value) {
            field = value
            rootView.setOnClickListener { value?.onItemClicked() }
            delete.setOnClickListener { value?.onDeleteClicked() }
        }

    override fun getRoot(): View = rootView

    fun executePendingBindings() {
        val item = viewModel ?: return
        add.isVisible = item.selected
        delete.isVisible = !item.selected
        image.isVisible = !item.selected
        // The image loads only when the item has a uri; with a null uri the ImageView keeps the
        // drawable it showed before.
        item.uri?.let { Glide.with(image).load(it).centerCrop().into(image) }
    }

    companion object {
        fun bind(view: View) = SettingItemBinding(view)
    }
}
