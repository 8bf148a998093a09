/*
 * Provides an abstract Fragment base that inflates a layout and hands most interface behaviour to
 * private delegate objects. The delegates cover view binding and lifecycle, permissions, keyboard
 * and window, child results, back press, stay timing, page events and hidden-change listeners.
 * Lifecycle callbacks drive them in a fixed order: onAttach registers with EventBus, onCreate
 * wires child results, timing, observers, navigation and listeners, and onViewCreated binds the
 * view before the optional keyboard and back-press setup. Subclasses turn features on by
 * overriding the open flags and supply the layout through getLayoutId. The view model is scoped to
 * the host activity.
 */
package app.paging

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import app.analytics.Analytics
import event.EventModel
import app.track.HiddenChangeHost
import app.track.PageInfo
import app.ui.BindingHolder
import app.ui.EnableCheck
import app.ui.FragmentHost
import app.ui.FragmentResultContext
import app.ui.FragmentResultListener
import app.ui.FragmentTracker
import app.ui.KeyboardAwareContext
import app.ui.KeyboardAwareContext2
import app.ui.LifecycleObserver
import app.ui.LoginState
import app.ui.Navigator
import app.ui.PageEventContext
import app.ui.PermissionActivity
import app.ui.PermissionContext
import app.ui.PermissionHandler
import app.ui.PermissionResultListener
import app.ui.ScreenHost
import app.ui.ScreenshotContext
import app.ui.ScreenshotListener
import app.ui.StayDurationContext
import app.ui.TimerListener
import app.ui.ViewBinder
import app.ui.ViewListener
import app.ui.ViewStateContext
import app.ui.WindowController
import app.ui.findEventHost
import com.pelneren.moss.common.util.runWhenReady
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment :
    Fragment(),
    ScreenHost,
    PermissionHandler,
    KeyboardAwareContext2,
    FragmentTracker,
    WindowController,
    FragmentHost,
    LifecycleObserver,
    Navigator,
    FragmentLifecycle,
    PermissionActivity,
    ViewBinder,
    ViewListener,
    ScreenshotListener,
    EnableCheck,
    TimerListener,
    HiddenChangeHost {

    /**
     * 是否注册 EventBus
     */
    open val isEventBusEnabled = false

    /**
     * 是否注册 KeyboardAwareContext
     */
    open val isWindowBindingEnabled = false

    /**
     * 是否绑定 ScreenshotContext
     */
    open val isLifecycleBindingEnabled = false

    /**
     * 是否在视图创建后执行 Analytics 上报
     */
    open val isLoadingEnabled = false

    /**
     * Scoped to the host activity, so every BaseFragment in the same activity gets the same
     * BaseViewModel instance. It is passed as the LoginState to the keyboard listener and is asked
     * to register with EventBus in onAttach.
     */
    open val viewModel: BaseViewModel by activityViewModels()

    /**
     * Resource id that onCreateView inflates; each concrete subclass must supply it.
     */
    abstract fun getLayoutId(): Int

    /**
     * Each delegate is created with the fragment and kept for its whole life. The overrides below
     * forward to them, several through the delegate's member extensions so that this fragment is
     * the receiver.
     */
    private val viewBindingDelegate = BindingHolder()
    private val permissionDelegate = PermissionContext()
    private val windowDelegate = KeyboardAwareContext()
    private val childFragmentDelegate = FragmentResultContext()
    private val backPressDelegate = ScreenshotContext()
    private val timestampDelegate = StayDurationContext()
    private val lifecycleObserverDelegate = ViewStateContext()
    private val fragmentDelegate = PageEventContext()
    private val listenerDelegate = HiddenChangeDelegate()

    override val listeners: MutableList<HiddenChangeHost.Listener> = mutableListOf()
    /**
     * Resolved on first access and then cached, so the host lookup runs once. It is the empty
     * string when no host is found or the host gives null.
     */
    open val pageName: String by lazy { findEventHost()?.pageName().orEmpty() }

    /**
     * Empty when there is no host or its event model is not an EventModel, and cached like
     * pageName; both feed getPageInfo.
     */
    val pageId: String by lazy { (findEventHost()?.eventModel() as? EventModel)?.id ?: "" }

    override val binding: ViewBinding?
        get() = viewBindingDelegate.binding

    override val timestamp: Long
        get() = timestampDelegate.timestamp

    override val childFragments: List<FragmentResultListener>
        get() = childFragmentDelegate.childFragments

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // requireActivity throws if the fragment is no longer attached, so a result that arrives
        // after detach fails here and never reaches the delegate.
        onRequestPermissionsResult2(requestCode, permissions, grantResults, requireActivity())
    }

    override fun onRequestPermissionsResult2(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
        activity: Activity
    ) {
        permissionDelegate.onRequestPermissionsResult2(requestCode, permissions, grantResults, activity)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // createBinding runs first, so the binding exists before onViewCreated2 and the keyboard and
        // back-press setup use it.
        observeState(createBinding(view), viewLifecycleOwner)
        onViewCreated2(view, savedInstanceState)
        // Called on the view lifecycle owner, which is new for each created view, so the
        // observation follows the current view rather than the fragment.
        viewLifecycleOwner.observeLifecycle()
        if (isLoadingEnabled) {
            // Runs only when isLoadingEnabled is set, and the report is handed to runWhenReady
            // instead of being made inline during view creation.
            runWhenReady {
                Analytics.trackFragment(this)
            }
        }

    }


    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        // Explicitly selects the ScreenHost default implementation before the optional setup
        // below.
        super<ScreenHost>.onViewCreated2(view, savedInstanceState)
        if (isWindowBindingEnabled) {
            // Passes the activity window and the shared view model and is tied to
            // viewLifecycleOwner, so this setup repeats for each view creation.
            initKeyboardListener(
                requireActivity(),
                this,
                viewModel,
                viewLifecycleOwner,
                requireActivity().window
            )
        }
        if (isLifecycleBindingEnabled) {
            bindBackPress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegates are wired in this order on every creation: child results, stay timing,
        // observers, navigation, then hidden-change listeners. None of them can use the view,
        // which does not exist yet.
        attachChild()
        bindFragment()
        registerObservers()
        navigate()
        registerListeners()
    }

    override fun BaseFragment.registerListeners() {
        // Runs the delegate's member extension with this fragment as the receiver; the other
        // extension overrides forward with the same with(...) pattern.
        with(listenerDelegate) { this@registerListeners.registerListeners() }
    }

    override fun Fragment.navigate() {
        with(fragmentDelegate) { this@navigate.navigate() }
    }

    override fun BaseFragment.registerObservers() {
        with(lifecycleObserverDelegate) { this@registerObservers.registerObservers() }
    }

    override fun ViewBinder.observeState(binding: ViewBinding, viewLifecycleOwner: LifecycleOwner) {
        with(viewBindingDelegate) { this@observeState.observeState(binding, viewLifecycleOwner) }
    }

    override fun LifecycleOwner.observeLifecycle() {
        with(viewBindingDelegate) { this@observeLifecycle.observeLifecycle() }
    }

    override fun initKeyboardListener(
        activity: Activity,
        callback: ViewListener,
        registrar: LoginState?,
        lifecycleOwner: LifecycleOwner,
        window: Window
    ) {
        windowDelegate.initKeyboardListener(activity, callback, registrar, lifecycleOwner, window)
    }

    override fun onBackPressed() {
        super<ViewListener>.onBackPressed()
    }

    override fun requestShowKeyboard(editText: EditText?): Int {
        return windowDelegate.requestShowKeyboard(editText)
    }

    override fun onVisibleChanged(visible: Boolean) {
        listenerDelegate.onVisibleChanged(visible)
    }

    override fun getPageInfo(): PageInfo {
        // Built on every call from the cached pageName and pageId.
        return PageInfo(pageName, pageId)
    }

    override fun getArguments2(): Map<String, Any?> {
        // Returns a new empty map on every call; subclasses can override it to supply arguments.
        return mutableMapOf()
    }

    override fun addObserver(listener: EmptyMessage) {
        listenerDelegate.addObserver(listener)
    }

    override fun removeObserver(listener: EmptyMessage) {
        listenerDelegate.removeObserver(listener)
    }

    override fun onVisibilityChanged(visibility: Int) {
        super<ViewListener>.onVisibilityChanged(visibility)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The timing delegate records the change before the hidden-change listeners are told.
        setFragmentHidden(hidden)
        onVisibleChanged(hidden)
    }

    override fun Fragment.setFragmentHidden(hidden: Boolean) {
        with(timestampDelegate) { this@setFragmentHidden.setFragmentHidden(hidden) }
    }

    override val firstHiddenTimestamp: Long
        get() = timestampDelegate.firstHiddenTimestamp

    override fun setHiddenTimestamp(timestamp: Long) {
        timestampDelegate.setHiddenTimestamp(timestamp)
    }

    override fun Fragment.bindFragment() {
        with(timestampDelegate) { this@bindFragment.bindFragment() }

    }

    override fun hideKeyboard(window: Window) {
        windowDelegate.hideKeyboard(window)
    }

    override fun hideKeyboardIfVisible(window: Window?, flags: Int) {
        windowDelegate.hideKeyboardIfVisible(window, flags)
    }

    override fun clearFocusAndHideKeyboard(view: View?, flags: Int) {
        windowDelegate.clearFocusAndHideKeyboard(view, flags)
    }

    override fun showKeyboard(view: View?) {
        windowDelegate.showKeyboard(view)
    }

    override fun removeKeyboardListener() {
        windowDelegate.removeKeyboardListener()
    }

    override var windowHeight: Int
        get() = windowDelegate.windowHeight
        set(value) {
            windowDelegate.windowHeight = value
        }

    override val isKeyboardVisible: Boolean
        get() = windowDelegate.isKeyboardVisible

    override fun getViewLifecycleOwnerNonNull(): LifecycleOwner {
        // viewLifecycleOwner throws when there is no view, so this can only be used between
        // onCreateView and onDestroyView.
        return viewLifecycleOwner
    }

    override fun onScreenshot(path: String) {
        super<ScreenshotListener>.onScreenshot(path)
    }

    override fun BaseFragment.bindBackPress() {
        with(backPressDelegate) { this@bindBackPress.bindBackPress() }
    }

    override fun doOnKeyboardShown(callback: () -> Unit) {
        windowDelegate.doOnKeyboardShown(callback)
    }

    override fun doOnKeyboardHidden(callback: () -> Unit) {
        windowDelegate.doOnKeyboardHidden(callback)
    }

    override val keyboardHeight: Int
        get() = windowDelegate.keyboardHeight

    override fun isAlive(): Boolean {
        return viewBindingDelegate.isAlive()
    }

    override fun onDelay(delay: Long) {
        super<TimerListener>.onDelay(delay)
    }

    override fun Fragment.setPauseEventDelay(pauseEventDelay: Long) {
        with(timestampDelegate) { this@setPauseEventDelay.setPauseEventDelay(pauseEventDelay) }
    }

    override fun shouldIntercept(): Boolean {
        // 先询问可见的子 BaseFragment，均不拦截时再走默认逻辑
        childFragmentManager.fragments.reversed().forEach { fragment ->
            if (fragment.isVisible && isResumed) {
                (fragment as? BaseFragment)?.let {
                    if (it.shouldIntercept()) {
                        return true
                    }
                }
            }
        }

        // Reached when no child intercepts, which includes the case with no children at all.
        return super<EnableCheck>.shouldIntercept()
    }

    override fun postAction(action: () -> Unit) {
        viewBindingDelegate.postAction(action)
    }

    override fun getHostContext(): Context? {
        // Null before attach and after detach.
        return context
    }

    override fun setBackPressEnabled(enabled: Boolean) {
        backPressDelegate.setBackPressEnabled(enabled)
    }

    override fun checkSelfPermission(context: Context, permission: String): Int {
        return permissionDelegate.checkSelfPermission(context, permission)
    }

    override fun requestPermissions2(
        requestContext: PermissionActivity,
        permissions: Array<out String>,
        showRationale: Boolean,
        resultListenerAsync: PermissionResultListener
    ) {
        permissionDelegate.requestPermissions2(requestContext, permissions, showRationale, resultListenerAsync)
    }

    override fun requestPermission(
        requestContext: PermissionActivity,
        permission: String,
        showRationale: Boolean,
        action: ((Boolean) -> Unit)?,
        grantedRunnable: () -> Unit
    ) {
        permissionDelegate.requestPermission(requestContext, permission, showRationale, action, grantedRunnable)
    }

    override fun onHide() {
        lifecycleObserverDelegate.onHide()

    }

    override fun getHostActivity(): ComponentActivity? {
        // Null when the fragment is not attached to an activity.
        return activity
    }

    override fun reset() {
        timestampDelegate.reset()
    }

    override fun onShow() {
        lifecycleObserverDelegate.onShow()
    }

    override fun Fragment.attachChild() {
        with(childFragmentDelegate) { this@attachChild.attachChild() }
    }

    override fun isNavigating(): Boolean {
        return backPressDelegate.isNavigating()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registers only when isEventBusEnabled is set. The isRegistered check avoids the EventBus
        // exception for registering the same subscriber twice, for example on a second attach.
        if (isEventBusEnabled) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
        // Always called. The shared view model decides through isEventBusActive whether to
        // register, and skips a second registration when several fragments attach.
        viewModel.registerEventBus()
    }

    override fun onDetach() {
        super.onDetach()
        // Unregisters whatever isEventBusEnabled says, and the isRegistered check turns this into
        // a no-op for fragments that never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

}
