/*
 * All three members are abstract; bindBackPress is an extension on BaseFragment.
 */
package app.ui

import app.paging.BaseFragment

interface WindowController {
    fun isNavigating(): Boolean

    fun setBackPressEnabled(enable: Boolean)

    fun BaseFragment.bindBackPress()
}
