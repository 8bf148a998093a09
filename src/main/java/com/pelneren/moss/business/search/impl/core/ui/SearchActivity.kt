/*
 * Hosts the search screen in an immersive activity. onCreate first attaches the activity through
 * an ActivityDelegate, then sets Compose content that draws SearchPage in a full-size box padded
 * below the status bar, and queues one page_view event for the first resume. Login, router
 * binding, dialog listeners and host context all go to that same delegate. SearchPage gets the
 * view model and three callbacks: initial loading goes to the view model, and leaving reports a
 * search cancel before finishing.
 */
package com.pelneren.moss.business.search.impl.core.ui

import app.analytics.Event
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.pelneren.moss.common.ui.activity.BaseActivity
import com.pelneren.moss.common.util.getStatusBarHeight
import ui.dialog.BaseDialogFragment
import dimension.pxToDp
import app.paging.BaseFragment
import event.EventModel
import app.ui.LoginConfig
import app.ui.ViewModelHost
import login.ActivityDelegate
import login.UserApi
import app.common.util.runOnceOnResume
import app.analytics.search.SearchAnalytics
import resource.R
import search.ui.SearchPage
import search.viewmodel.SearchViewModel

class SearchActivity: BaseActivity(), UserApi, ViewModelHost<EventModel> {

    /**
     * One delegate instance backs attachActivity, bindRouter, registerListener, checkLogin and
     * getHostContext.
     */
    private val delegate: ActivityDelegate = ActivityDelegate()
    private val searchViewModel: SearchViewModel by viewModels()

    override fun isImmersive(): Boolean {
        return true
    }

    /**
     * Fragments get nothing attached here; only activities go through the delegate.
     */
    override fun attachFragment(fragment: Fragment) {
        // 无需处理
    }

    override fun BaseActivity.attachActivity() {
        // Inside with(delegate), the delegate's own BaseActivity.attachActivity is the nearer
        // match, so the call reaches the delegate with this activity as receiver instead of
        // recursing.
        with(this@SearchActivity.delegate) {
            this@attachActivity.attachActivity()
        }
    }

    @Composable
    private fun SearchScreen() {
        Box(
            modifier = Modifier
                .background(color = colorResource(id = R.color.page_background))
                .fillMaxSize()
                .padding(top = pxToDp(this, getStatusBarHeight(this)).dp),
            contentAlignment = Alignment.Center
        ) {
            SearchPage(
                viewModel = getViewModel(),
                onQueryChange = ::onTextChanged,
                onCreateLoadInitialData = ::onCreateLoadInitialData,
                onCancel = ::exitScreen,
            )
        }
    }

    override fun eventModel(): EventModel {
        // The model, the event params and getPageName all use the same page name.
        return EventModel(_pageName)
    }

    override fun eventParams(): Map<String, Any> {
        return mapOf("page" to _pageName)
    }

    override fun getHostContext() = delegate.getHostContext() as BaseActivity

    override fun BaseFragment.bindRouter() {
        with(delegate) {
            this@bindRouter.bindRouter()
        }
    }

    fun getViewModel(): SearchViewModel {
        return searchViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Attaching comes before setContent, so the delegate is bound before the first
        // composition.
        this.attachActivity()

        setContent {
            SearchScreen()
        }
        // page_view is sent on the first resume only, not on every return to the screen.
        runOnceOnResume {
            Event("page_view").trackActivity(this)
        }
    }

    override fun pageName(): String {
        return _pageName
    }

    override fun checkLogin(config: LoginConfig?, from: String?, action: (Boolean) -> Unit) {
        delegate.checkLogin(config, from, action)
    }

    override fun BaseDialogFragment.registerListener() {
        with(delegate) {
            this@registerListener.registerListener()
        }
    }

    private val _pageName: String = "search_page"

    /**
     * 文字变化时触发
     */
    private fun onTextChanged(text: String) {

    }

    /**
     * 首次加载数据
     */
    private fun onCreateLoadInitialData() {
        getViewModel().loadInitialData()
    }

    /**
     * 退出界面
     */
    private fun exitScreen() {
        // The cancel report is sent first, then the activity finishes.
        SearchAnalytics.reportSearchCancel()
        finish()
    }
}
