/*
 * An abstract activity that hosts one fragment of type T and lets the activity's fragments claim a
 * back press before the default back action runs. onCreate runs BaseActivity setup, then builds
 * the layout, attaches or reuses the fragment in contentViewId, and starts a collector on
 * backPressFlow. The layout must come before attachFragment so that the container view exists.
 * onBackPressed only bumps a counter in the flow, and the collector decides whether a live
 * fragment intercepts or the default back action runs.
 */
package com.pelneren.moss.common.ui.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.paging.BaseFragment
import com.pelneren.moss.common.util.R
import com.pelneren.moss.common.util.FragmentUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 容器Activity，用于在Activity容器中加载Fragment
 *
 * @param T Fragment的类型
 */
abstract class ContainerActivity<T : BaseFragment> : BaseActivity() {

    companion object {
        const val TAG = "ContainerActivity"
        const val CONTAINER_DATA_BUNDLE_KEY = "CONTAINER_DATA_BUNDLE"
    }

    /** 是否启动事件总线，默认不启动。 */
    override val isEventBusEnabled: Boolean = false
    /** 如果不同，则可以创建自定义的子类重写此值。 */
    open val contentViewId: Int get() = if (showToolbar) R.id.container_content else android.R.id.content

    /** 标记Fragment的TAG，用于Fragment查找时区分。 */
    open val fragmentTag: String? = null
    /** 页面布局的ID，默认为0。 */
    open val layoutResId: Int = 0
    /** Whether the page shows a toolbar with its title and a back arrow (the settings pages do). */
    open val showToolbar: Boolean = false
    /** Whether the page asks to keep the system navigation bar shown (the profile page does). */
    open val navBarVisible: Boolean = false
    /** Fragment的弱引用。 */
    var fragmentRef = WeakReference<T>(null)
    /** 获取当前Activity持有的Fragment。 */
    val fragment: T? get() = fragmentRef.get()
    /** 实现了返回键事件监听。 */
    private val backPressFlow: MutableStateFlow<Int> = MutableStateFlow(0)

    /** 创建Fragment实例。 */
    abstract fun createFragment(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout()
        attachFragment()
        initBackPressFlow()
    }

    fun initBackPressFlow() {
        lifecycleScope.launch {
            backPressFlow.collect { value ->
                if (value != 1) {
                    return@collect
                }

                var handleBackPressed = false
                supportFragmentManager
                    .fragments
                    .toList()
                    .filterIsInstance<BaseFragment>()
                    .filter {
                        FragmentUtils.isAlive(it) && it.shouldIntercept()
                    }
                    .forEach {
                        // Any alive BaseFragment whose shouldIntercept returns true counts as
                        // having handled the press, and the default action is then skipped.
                        handleBackPressed = true
                    }

                // No fragment handled the back press, fall back to the default behaviour
                if (!handleBackPressed) {
                    callSuperOnBackPressed()
                }

                delay(500)

                backPressFlow.value = 0
            }
        }
    }

    private fun callSuperOnBackPressed() {
        // Calls the inherited back handling directly, since calling the overridden onBackPressed
        // would only bump the counter again.
        super.onBackPressed()
    }

    open fun setupLayout() {
        if (layoutResId != 0) {
            setContentView(layoutResId)
        } else if (showToolbar) {
            // The toolbar: the page's title, and a back arrow that goes back.
            val toolbar = Toolbar(this).apply {
                title = this@ContainerActivity.title
                setNavigationIcon(R.drawable.toolbar_back)
                setNavigationOnClickListener { onBackPressed() }
            }
            setContentView(LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(toolbar)
                // -1 is MATCH_PARENT, so the container fills the width and the height left under
                // the toolbar.
                addView(FrameLayout(context).apply { id = R.id.container_content }, LinearLayout.LayoutParams(-1, -1))
            })
        }
    }

    override fun onBackPressed() {
        backPressFlow.value += 1
    }

    /**
     * 将Fragment添加到Activity
     *
     * @return Fragment实例
     */
    open fun attachFragment(): Fragment {
        // 尝试从容器中获取已存在的Fragment
        val existingFragment = supportFragmentManager.findFragmentById(contentViewId) as? BaseFragment

        // 如果Fragment不存在，则创建并添加到容器中
        val fragmentCandidate = if (existingFragment == null) {
            // 创建Fragment实例
            val newFragment = createFragment()
            supportFragmentManager
                .beginTransaction()
                .add(contentViewId, newFragment, fragmentTag)
                .commit()
            newFragment
        } else {
            existingFragment
        }

        // 将Fragment的弱引用保存在Activity中
        fragmentRef = WeakReference(fragmentCandidate as T)

        return fragmentCandidate
    }
}
