package com.pelneren.moss.common.util

import androidx.fragment.app.Fragment

/** The log tag of an object: its class's simple name. */
val Any.logTag: String
    get() = simpleClassName()

/** Runs [block] once, when the fragment's view has next been created. */
fun Fragment.runOnceOnViewCreated(block: () -> Unit) {
    viewLifecycleOwnerLiveData.observe(this, object : androidx.lifecycle.Observer<androidx.lifecycle.LifecycleOwner?> {
        override fun onChanged(value: androidx.lifecycle.LifecycleOwner?) {
            if (value == null) return
            viewLifecycleOwnerLiveData.removeObserver(this)
            block()
        }
    })
}
