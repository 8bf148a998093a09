/*
 * Pairs a tab's data model, identified by a key and a login flag, with the view that shows it; a
 * view creates its layout, is bound to a model and may be told when it becomes active.
 */
package home.tab

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.paging.BaseFragment

interface TabContract {

    interface TabModel {
        val key: String

        val isLoginRequired: Boolean
    }

    interface TabView {
        fun createView(layoutInflater: LayoutInflater, container: ViewGroup): View

        /**
         * Optional hooks with empty defaults, so simple views need not implement them.
         */
        fun setActive(active: Boolean) {}

        fun attachHost(host: BaseFragment) {}

        fun bind(model: TabModel)
    }
}
