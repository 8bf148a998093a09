/*
 * Stand-in for EasyFloat's OnInvokeView (com.github.princekin-f:EasyFloat 2.x, not served here):
 * handed the float's view once it is added. See EasyFloat.kt.
 */
package com.lzf.easyfloat.interfaces

import android.view.View

fun interface OnInvokeView {
    fun invoke(view: View)
}
