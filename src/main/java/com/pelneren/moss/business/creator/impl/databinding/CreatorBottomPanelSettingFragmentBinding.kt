/*
 * Binds the settings panel's list by id and gives it a vertical layout manager at construction;
 * the fragment is handed in through [setFragment] after binding, and [getRoot] returns the bound
 * root view.
 */
package com.pelneren.moss.business.creator.impl.databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.creator.setting.SettingTabFragment
import com.pelneren.moss.business.creator.impl.R

/** The settings panel's layout: its list of settings. */
class CreatorBottomPanelSettingFragmentBinding private constructor(private val root: View) : ViewBinding {
    /**
     * The lookup is forced non-null, so this throws if the layout has no setting_list view.
     */
    val settingList: RecyclerView = root.findViewById<RecyclerView>(R.id.setting_list)!!.apply {
        layoutManager = LinearLayoutManager(root.context)
    }
    var lifecycleOwner: LifecycleOwner? = null
    private var fragment: SettingTabFragment? = null

    fun setFragment(fragment: SettingTabFragment) {
        this.fragment = fragment
    }

    fun executePendingBindings() = Unit

    override fun getRoot(): View = root

    companion object {
        fun bind(view: View) = CreatorBottomPanelSettingFragmentBinding(view)
    }
}
