/*
 * Opens the user profile screen: a container activity that hosts a new UserFragment, keeps the
 * navigation bar visible, and is launched through start with no extras.
 */
package com.pelneren.moss.business.user.impl.ui.profile

import android.content.Context
import android.content.Intent
import com.pelneren.moss.common.ui.activity.ContainerActivity
import profile.UserFragment

class UserProfileActivity : ContainerActivity<UserFragment>() {
    override val navBarVisible: Boolean = true

    override fun createFragment() = UserFragment()

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, UserProfileActivity::class.java))
        }
    }
}
