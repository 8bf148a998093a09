/*
 * Tracks the app's activities through one application lifecycle callback. Created activities are
 * pushed as weak references onto a stack and removed when destroyed. The most recently resumed one
 * is the current activity, and a counter of started activities decides foreground versus
 * background. Registered listeners are told when that counter moves from 0 to 1 or from 1 to 0.
 * registerCallbacks must be called before any of this state is filled; activities created earlier
 * are never seen.
 */
package app.common.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference
import java.util.Stack
import java.util.concurrent.ConcurrentLinkedQueue
import lifecycle.SimpleActivityLifecycleCallbacks
import log.Logger

object AppFrontBackHelper {
    const val TAG = "AFBH"
    /**
     * A weak reference, so holding the current activity does not keep it in memory after it is
     * destroyed.
     */
    private var currentActivityRef = WeakReference<Activity?>(null)
    val currentActivity: Activity?
        get() = currentActivityRef.get()
    /**
     * Finds the current activity's last position in the stack and steps one below it. For a stack
     * [A, B, C] with C current it gives B. If the current activity is not in the stack, the index
     * is -1 - 1 = -2 and getOrNull gives null.
     */
    val previousActivity: Activity?
        get() = activityStack.getOrNull(
            activityStack.indexOfLast { it.get() == currentActivity } - 1
        )?.get()
    /**
     * Holds the activities in creation order, because each is pushed on create and removed on
     * destroy. The stack is public and the same instance is handed out by getActivities.
     */
    val activityStack = Stack<WeakReference<Activity>>()
    private val frontBackListeners = ConcurrentLinkedQueue<FrontBackListener>()
    private val lifecycleCallbacks = ActivityLifecycleTracker()
    /**
     * Stays -1 until the first background-to-foreground transition.
     */
    var foregroundTimeMillis = -1L
    val isInForeground: Boolean
        get() = lifecycleCallbacks.startedCount > 0

    // 在前台时立即执行，否则在下一次 Activity 启动时执行
    fun runOnForeground(runnable: () -> Unit) {
        // Only one pending action is held, so a second call while in background replaces the
        // first.
        if (isInForeground) {
            runnable.invoke()
        } else {
            lifecycleCallbacks.pendingAction = runnable
        }
    }

    private fun findActivityRef(activity: Activity): WeakReference<Activity>? {
        return activityStack.firstOrNull { it?.get() == activity }
    }

    fun getActivities(): Stack<WeakReference<Activity>> {
        return activityStack
    }

    fun findPreviousActivity(activity: Activity?): Activity? {
        return activityStack.getOrNull(
            activityStack.indexOfLast { it.get() == activity } - 1
        )?.get()
    }

    fun registerCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    fun addFrontBackListener(listener: FrontBackListener) {
        // A listener already present is ignored. A LifecycleOwner is also removed automatically
        // when it reaches ON_DESTROY.
        if (!frontBackListeners.contains(listener)) {
            frontBackListeners.add(listener)
            if (listener is LifecycleOwner) {
                // 监听者销毁时自动移除
                listener.lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            removeFrontBackListener(listener)
                            listener.lifecycle.removeObserver(this)
                        }
                    }
                })
            }
        }
    }

    fun unregisterCallbacks(application: Application) {
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    fun removeFrontBackListener(listener: FrontBackListener) {
        if (frontBackListeners.contains(listener)) {
            frontBackListeners.remove(listener)
        }
    }

    private class ActivityLifecycleTracker : SimpleActivityLifecycleCallbacks {
        /**
         * Counts started minus stopped activities. When one activity opens another, the new one
         * starts (count 2) before the old one stops (count 1), so no background event fires in
         * between.
         */
        var startedCount = 0
        var pendingAction: (() -> Unit)? = null

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            Logger.log(TAG) { "onCreated:$activity" }
            // Skips an activity that is already in the stack, so a second create call adds no
            // duplicate.
            if (findActivityRef(activity) == null) {
                activityStack.push(WeakReference(activity))
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            Logger.log(TAG) { "onDestroyed:$activity" }
            findActivityRef(activity)?.let {
                activityStack.remove(it)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            Logger.log(TAG) { "onResumed:$activity" }
            Logger.log(TAG) { "currentAct:$activity" }
            // Every resume replaces the current activity, whatever it was before.
            currentActivityRef = WeakReference(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            // Only the 0-to-1 step counts as entering the foreground; later starts while already
            // in front notify nobody.
            if (++startedCount == 1) {
                Logger.log(TAG) { "onFront:$activity" }
                for (listener in frontBackListeners) {
                    foregroundTimeMillis = System.currentTimeMillis()
                    listener.onFront(activity)
                }
            }
            // The pending action runs on any start, not only the first, and is cleared so it runs
            // once.
            pendingAction?.invoke()
            pendingAction = null
        }

        override fun onActivityStopped(activity: Activity) {
            Logger.log(TAG) { "onStopped:$activity" }
            // Only the step down to 0 counts as going to background.
            if (--startedCount == 0) {
                Logger.log(TAG) { "onBack:$activity" }
                for (listener in frontBackListeners) {
                    listener.onBack(activity)
                }
            }
            if (activityStack.isNotEmpty()) {
                // The top is the most recently created activity still alive. Its state can only be
                // checked when it is an AppCompatActivity, so other activity types are never made
                // current here.
                val topActivity = activityStack.last().get()
                if (topActivity != activity) {
                    // 栈顶 Activity 仍处于 RESUMED 时恢复为当前 Activity
                    if ((topActivity as? AppCompatActivity)?.lifecycle?.currentState == Lifecycle.State.RESUMED) {
                        currentActivityRef = WeakReference(topActivity)
                        Logger.log(TAG) { "currentAct:$topActivity" }
                    }
                }
            }
        }
    }

    interface FrontBackListener {
        /**
         * Both methods default to no-ops, so an implementer overrides only the event it needs.
         */
        fun onBack(activity: Activity) {}

        fun onFront(activity: Activity) {}
    }
}
