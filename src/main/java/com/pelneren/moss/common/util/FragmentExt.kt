package com.pelneren.moss.common.util

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/** The fragment whose view holds this view, or null when it is not inside a fragment. */
fun View.findHostFragment(): Fragment? = try {
    FragmentManager.findFragment<Fragment>(this)
} catch (e: IllegalStateException) {
    null
}

/** The activity's support FragmentManager; null for an activity that has none. */
fun Activity.fragmentManagerOrNull(): FragmentManager? = (this as? FragmentActivity)?.supportFragmentManager
