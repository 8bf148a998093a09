/*
 * Hosts the create-type fragment and passes it the starting intent's extras as arguments. It acts
 * as a [UserApi] by forwarding login checks and its attach, router and dialog-listener steps to
 * one [ActivityDelegate]. [start] writes the event model's params into the intent, so they reach
 * the fragment.
 */
package com.pelneren.moss.business.creator.impl.select

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.creator.select.SelectCreateTypeFragment
import app.paging.BaseFragment
import app.ui.LoginConfig
import app.ui.setEventParams
import com.pelneren.moss.common.ui.activity.BaseActivity
import com.pelneren.moss.common.ui.activity.ContainerActivity
import event.EventModel
import login.ActivityDelegate
import login.UserApi
import ui.dialog.BaseDialogFragment

/**
 * The create-type picker that the create tab opens; a row starts its type's creation behind the
 * login gate over this page.
 */
class SelectCreateTypeActivity : ContainerActivity<SelectCreateTypeFragment>(), UserApi {
    private val delegate = ActivityDelegate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attaches the login delegate to this activity through the attachActivity override below,
        // once the base setup has run.
        attachActivity()
    }

    override fun createFragment(): SelectCreateTypeFragment = SelectCreateTypeFragment().apply {
        arguments = intent.extras
    }

    override fun checkLogin(config: LoginConfig?, from: String?, action: (Boolean) -> Unit) =
        delegate.checkLogin(config, from, action)

    override fun getHostContext() = this

    override fun BaseActivity.attachActivity() = with(this@SelectCreateTypeActivity.delegate) { attachActivity() }

    override fun BaseFragment.bindRouter() = with(this@SelectCreateTypeActivity.delegate) { bindRouter() }

    override fun BaseDialogFragment.registerListener() = with(this@SelectCreateTypeActivity.delegate) { registerListener() }

    companion object {
        fun start(context: Context, eventModel: EventModel?) {
            val intent = Intent(context, SelectCreateTypeActivity::class.java)
            eventModel?.let { intent.setEventParams(it) }
            // Starting an activity from a context that is not an activity needs a new task, so
            // application or service contexts get FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
