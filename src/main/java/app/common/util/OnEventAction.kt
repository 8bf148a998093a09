package app.common.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Runs the action on the given event; when once is set, it unregisters itself after the first run.
class OnEventAction(
  private val event: Lifecycle.Event,
  private val action: () -> Unit,
  private val once: Boolean,
  private val owner: LifecycleOwner) : LifecycleEventObserver {
  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    // Events other than the configured one are ignored.
    if (event == this.event) {
      action()
      if (once) {
        // The lifecycle allows removal inside this callback, so the first matching event is the
        // only one run.
        owner.lifecycle.removeObserver(this)
      }
    }
  }
}
