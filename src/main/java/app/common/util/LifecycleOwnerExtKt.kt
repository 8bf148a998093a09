/*
 * Kotlin extensions on LifecycleOwner that register an OnEventAction on the owner's lifecycle for
 * one event. The action either runs on every occurrence of that event or removes itself after its
 * first run. The file also has two helpers that observe LiveData through a LiveDataObserver
 * wrapping the given block, bound to this owner's lifecycle.
 */
package app.common.util

import android.annotation.SuppressLint
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/**
 * A lifecycle registry brings a newly added observer up to the current state, so this still fires
 * when it is registered after creation has already happened.
 */
@SuppressLint("RestrictedApi")
fun LifecycleOwner.runOnceOnCreate(action: () -> Unit) {
  lifecycle.addObserver(
    OnEventAction(event = Lifecycle.Event.ON_CREATE, action = action, once = true, owner = this))
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.runOnceOnDestroy(action: () -> Unit) {
  lifecycle.addObserver(
    OnEventAction(event = Lifecycle.Event.ON_DESTROY, action = action, once = true, owner = this))
}

// Values that are null are skipped.
@Suppress("UNCHECKED_CAST")
fun <X, T : LiveData<X?>> LifecycleOwner.observeNonNull(liveData: T, block: (X) -> Unit) {
  // The block is skipped for null values. Because LiveDataObserver compares by wrapped function,
  // two registrations of the same lambda count as equal observers.
  liveData.observe(this, LiveDataObserver { (it as X?)?.let { block(it) } })
}

@Suppress("UNCHECKED_CAST")
fun <X, T : LiveData<X>> LifecycleOwner.observeLiveData(liveData: T, block: (X) -> Unit) {
  // Unlike observeNonNull, every value, including null, is passed straight to the block after an
  // unchecked cast.
  liveData.observe(this, LiveDataObserver { block(it as X) })
}

/**
 * The action stays registered and runs on each ON_CREATE the lifecycle dispatches to it.
 */
@SuppressLint("RestrictedApi")
fun LifecycleOwner.onCreate(action: () -> Unit) {
  lifecycle.addObserver(
    OnEventAction(event = Lifecycle.Event.ON_CREATE, action = action, once = false, owner = this))
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onDestroy(action: () -> Unit) {
  lifecycle.addObserver(
    OnEventAction(event = Lifecycle.Event.ON_DESTROY, action = action, once = false, owner = this))
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onPause(action: () -> Unit) {
  lifecycle.addObserver(
    OnEventAction(event = Lifecycle.Event.ON_PAUSE, action = action, once = false, owner = this))
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onResume(action: () -> Unit) {
  lifecycle.addObserver(
    OnEventAction(event = Lifecycle.Event.ON_RESUME, action = action, once = false, owner = this))
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onStart(action: () -> Unit) {
  lifecycle.addObserver(
    OnEventAction(event = Lifecycle.Event.ON_START, action = action, once = false, owner = this))
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.onStop(action: () -> Unit) {
  lifecycle.addObserver(
    OnEventAction(event = Lifecycle.Event.ON_STOP, action = action, once = false, owner = this))
}

/**
 * Only the first ON_PAUSE runs the action; later pauses do nothing because the observer has
 * removed itself.
 */
@SuppressLint("RestrictedApi")
fun LifecycleOwner.runOnceOnPause(action: () -> Unit) {
  lifecycle.addObserver(
    OnEventAction(event = Lifecycle.Event.ON_PAUSE, action = action, once = true, owner = this))
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.runOnceOnResume(action: () -> Unit) {
  lifecycle.addObserver(
    OnEventAction(event = Lifecycle.Event.ON_RESUME, action = action, once = true, owner = this))
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.runOnceOnStart(action: () -> Unit) {
  lifecycle.addObserver(
    OnEventAction(event = Lifecycle.Event.ON_START, action = action, once = true, owner = this))
}

@SuppressLint("RestrictedApi")
fun LifecycleOwner.runOnceOnStop(action: () -> Unit) {
  lifecycle.addObserver(
    OnEventAction(event = Lifecycle.Event.ON_STOP, action = action, once = true, owner = this))
}

/**
 * General form of the helpers above: any event, with the caller choosing between repeating and
 * one-shot behaviour.
 */
fun LifecycleOwner.onEvent(event: Lifecycle.Event, once: Boolean, function: () -> Unit) {
  lifecycle.addObserver(
    OnEventAction(event = event, action = function, once = once, owner = this))
}
