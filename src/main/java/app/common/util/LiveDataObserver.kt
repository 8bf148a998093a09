package app.common.util

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer wrapping a function; two wrappers of the same function are equal.
class LiveDataObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
  override fun onChanged(response: Any?) {
    function(response)
  }

  override fun getFunctionDelegate(): Function<*> = function

  /**
   * Equality by function lets LiveData treat a new wrapper of the same function as the observer
   * already registered.
   */
  override fun equals(obj: Any?): Boolean {
    return obj is Observer<*> &&
      obj is FunctionAdapter &&
      getFunctionDelegate() == obj.getFunctionDelegate()
  }

  /**
   * Hashes the same function equals compares.
   */
  override fun hashCode(): Int {
    return getFunctionDelegate().hashCode()
  }
}
