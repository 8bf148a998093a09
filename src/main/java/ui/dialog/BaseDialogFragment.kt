package ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import app.common.util.MainHandler
import app.common.util.onResume
import app.common.util.onStop
import app.common.util.runOnceOnDestroy
import app.paging.StateViewModel
import app.popup.BasePopupDialogFragment
import app.ui.*
import com.pelneren.moss.common.util.Anims
import log.Logger
import org.greenrobot.eventbus.EventBus

/**
 * An abstract base class for dialog fragments.
 * It inflates [layoutResId], binds the inflated view and forwards the shared behaviours
 * to delegate objects. It can also register with the event bus, set up the keyboard
 * listener for the dialog window and manage the window animations.
 *
 * @property viewModel A [StateViewModel] scoped to this fragment.
 * @property permissions The file types handed to [registerFileChooser] in [onCreate]. Default is an empty list.
 * @property lifecycleTracking The multiple-files flag handed to [registerFileChooser] in [onCreate].
 * @property windowAnimations The animation style resource ID to be applied to the dialog window.
 *                            If 0 (default), no animations are applied.
 * @property hasLifecycleHooks If `true` (and [windowAnimations] is not 0), the window animations are re-applied
 *                             500 ms after the fragment resumes, cleared when it stops, and the pending
 *                             re-apply is cancelled when it is destroyed.
 * @property useEventBus If `true`, the fragment registers with the event bus in `onAttach`.
 * @property windowInsetsEnabled If `true`, the keyboard listener is set up for the dialog window
 *                               once the view has been created.
 * @property layoutResId The resource ID of the layout file for this dialog.
 * @property dismissOnStateRestore If `true`, the fragment will dismiss itself when its view state is restored
 *                                 from a saved instance state.
 * @property dismissOnTouchOutside If `false`, the dialog is made non-cancelable and cannot be dismissed
 *                                 by touching outside its bounds.
 */
abstract class BaseDialogFragment : BasePopupDialogFragment(), SoftInputController by DialogContext(), ScreenHost by BindingHolder(), PermissionHandler by PermissionContext(), KeyboardAwareContext2 by KeyboardAwareContext(), FragmentTracker by FragmentResultContext(), FragmentHost by StayDurationContext(), Navigator by PageEventContext(), FilePicker by FileChooserContext(), TimerListener, ViewListener, ViewBinder, PermissionActivity {

    open val useEventBus: Boolean = false

    open val windowInsetsEnabled: Boolean = false

    open val lifecycleTracking: Boolean = false

    open val windowAnimations: Int = 0

    open val hasLifecycleHooks: Boolean = false

    /**
     * The file types handed to [registerFileChooser] when the fragment is created.
     * The default is an empty list.
     */
    open val permissions: List<String> = emptyList()

    /**
     * Read only in onCreateView; false also stops the back key from cancelling, not only outside
     * touches.
     */
    open val dismissOnTouchOutside: Boolean = true

    /**
     * With the default true, a dialog re-created from saved state is dismissed rather than shown
     * again.
     */
    open val dismissOnStateRestore: Boolean = true

    /**
     * The dialog theme of this fragment.
     */
    override fun getTheme(): Int = Anims.Style.BaseDialogTheme

    /**
     * Retrieves the host context for this fragment.
     * For a `Fragment`, this delegates to its `getContext()` method.
     */
    override fun getHostContext(): Context? = context

    /**
     * The resource ID of the layout file for this fragment.
     * Subclasses must implement this property to provide their layout.
     */
    abstract val layoutResId: Int


    /**
     * A [StateViewModel] instance scoped to this fragment.
     */
    open val viewModel: StateViewModel by viewModels()

    /**
     * Cached [Runnable] that applies the window animations.
     * It is lazily initialized and posted with `MainHandler` after the fragment resumes.
     */
    val animationRunnable: Runnable by lazy { createAnimationRunnable() }

    /**
     * Factory method for creating the window animation runnable.
     *
     * @return A [Runnable] that applies window animations.
     */
    private fun createAnimationRunnable(): Runnable = Runnable { applyWindowAnimations() }

    /**
     * Posts the window animation runnable with a 500 ms delay,
     * replacing any pending one.
     */
    private fun postWindowAnimationReset() {
        Logger.log("jdoe") { "initViews onResumeTo" }
        // Removing first keeps at most one re-apply pending when the fragment resumes more than
        // once within 500 ms.
        MainHandler.get().removeCallbacks(animationRunnable)
        MainHandler.get().postDelayed(animationRunnable, 500L)
    }

    /**
     * Clears window animations.
     */
    private fun clearWindowAnimations() {
        // With 0 the dialog window has no animation style while stopped; it comes back 500 ms
        // after the next resume.
        dialog?.window?.setWindowAnimations(0)
    }

    /**
     * Cancels any pending window animation reset.
     */
    private fun cancelWindowAnimationReset() {
        MainHandler.get().removeCallbacks(animationRunnable)
    }

    /**
     * Applies the configured window animations to the dialog.
     */
    private fun applyWindowAnimations() {
        Logger.log("jdoe") { "setWindowAnimations" }
        dialog?.window?.setWindowAnimations(windowAnimations)
    }

    /**
     * Called when the fragment is first attached to its context.
     * Calls the superclass implementation and registers the fragment with the event bus
     * if `useEventBus` is true and it is not registered yet.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (useEventBus) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
    }

    /**
     * Called to do initial creation of the fragment.
     * Attaches this fragment to the delegates and hands [permissions] and [lifecycleTracking]
     * to [registerFileChooser].
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindFragment()
        attachChild()
        navigate()
        // Runs on every creation, including re-creation from saved state.
        registerFileChooser(permissions, lifecycleTracking)
    }

    /**
     * Inflates the fragment's layout, binds the inflated view and observes it
     * with the view lifecycle owner.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Applied before the view is returned, on the dialog that already exists at this point.
        if (!dismissOnTouchOutside) {
            dialog?.run { setCancelable(false); setCanceledOnTouchOutside(false) }
        }
        // attachToRoot is false because the dialog, not container, holds the content view.
        val view = inflater.inflate(layoutResId, container, false)!!
        val viewBinding = createBinding(view)
        // Observation is tied to viewLifecycleOwner, so it ends with the view rather than with the
        // fragment.
        observeState(viewBinding, viewLifecycleOwner)
        return view
    }

    /**
     * Called when the fragment is being removed from its hosting activity.
     * Unregisters the fragment from the event bus if it is registered.
     */
    override fun onDetach() {
        super.onDetach()
        // Unlike onAttach, this does not check useEventBus; only the check on this fragment
        // decides.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    /**
     * Called when the hidden state of the fragment changes.
     * Forwards the new hidden state to [setFragmentHidden].
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        setFragmentHidden(hidden)
    }

    /**
     * Handles the result of a permission request.
     * @param requestCode The integer request code originally supplied to `requestPermissions()`.
     * @param permissions An array of the permissions requested.
     * @param grantResults An array of the results of the permission requests.
     * Forwards the result together with the host activity to `onRequestPermissionsResult2`.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // requireActivity throws if the fragment is no longer attached when the result arrives.
        onRequestPermissionsResult2(requestCode, permissions, grantResults, requireActivity())
    }

    /**
     * Called immediately after `onCreateView()` has returned, but before any saved state has been restored in to the view.
     * Calls [onViewCreated2] and then [observeLifecycle].
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated2 runs before observeLifecycle, so keyboard and animation setup come first.
        onViewCreated2(view, savedInstanceState)
        viewLifecycleOwner.observeLifecycle()
    }

    /**
     * Called when the saved state of the fragment's view has been restored.
     * Dismisses the dialog immediately if a previous instance state (`savedInstanceState`)
     * is being restored and [dismissOnStateRestore] is true.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // savedInstanceState is null on a first show, so only a re-created dialog is dismissed;
        // the state-loss variant avoids an exception when state is already saved.
        if (savedInstanceState != null && dismissOnStateRestore) dismissAllowingStateLoss()
    }

    /**
     * Shows this dialog fragment only if [canShow] allows it.
     *
     * @param manager The `FragmentManager` this fragment will be added to.
     * @param tag An optional tag for the fragment.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // When canShow returns false, nothing is added to manager.
        if (canShow(manager, tag)) super.show(manager, tag)
    }

    /**
     * Callback to be invoked after the view associated with this fragment has been created.
     * This method is called from `onViewCreated` of this fragment.
     */
    override fun onViewCreated2(view: View, bundle: Bundle?) {
        super.onViewCreated2(view, bundle)
        if (windowInsetsEnabled) {
            // The dialog and its window must exist here; with windowInsetsEnabled on a fragment
            // that shows no dialog, this throws.
            initKeyboardListener(requireActivity(), this, viewModel, viewLifecycleOwner, dialog!!.window!!)
        }
        // Handle window animations inline
        if (windowAnimations != 0) {
            // Applied once right away; the hooks below only handle later resume, stop and destroy.
            dialog?.window?.setWindowAnimations(windowAnimations)
            if (hasLifecycleHooks) {
                // Resume re-applies after a delay and stop clears; destroy removes any pending
                // re-apply, so none is left queued after the fragment is gone.
                onResume { postWindowAnimationReset() }
                onStop { clearWindowAnimations() }
                runOnceOnDestroy { cancelWindowAnimationReset() }
            }
        }
    }
}
