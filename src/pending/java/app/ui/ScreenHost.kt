package app.ui

import O4.b_2
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import m.i_2

/**
 * 描述页面宿主的绑定、生命周期与视图状态回调。
 */
interface ScreenHost {

    val binding: b_2?

    fun isAttached(): Boolean

    /**
     * Default methods are no-ops, so implementers override only what they use.
     */
    fun LifecycleOwner.observeLifecycle() {}

    fun observeState(
        pageViewModel: ViewBinder,
        binding: b_2,
        lifecycleOwner: LifecycleOwner
    )

    @i_2
    fun onViewCreated2(view: View, savedInstanceState: Bundle?) {}

    fun postAction(action: () -> Unit) {}
}
