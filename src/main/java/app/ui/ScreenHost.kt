/*
 * Contract for a page host: binding, isAlive and observeState must be implemented, while the
 * lifecycle, view-created and post hooks default to doing nothing.
 */
package app.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.annotation.CallSuper
import androidx.viewbinding.ViewBinding

/**
 * 描述页面宿主的绑定、生命周期与视图状态回调。
 */
interface ScreenHost {

    val binding: ViewBinding?

    fun isAlive(): Boolean

    fun LifecycleOwner.observeLifecycle() {}

    fun ViewBinder.observeState(
        binding: ViewBinding,
        lifecycleOwner: LifecycleOwner
    )

    @CallSuper
    fun onViewCreated2(view: View, savedInstanceState: Bundle?) {}

    fun postAction(action: () -> Unit) {}
}
