package app.ui

import android.os.Bundle
import app.paging.BaseFragment

/** Sends a fragment result for [requestKey] from a page (FragmentResultDispatcher). */
interface FragmentResultSender {
    fun BaseFragment.dispatchResult(requestKey: String, params: Bundle)
}
