/*
 * Defines a listener that receives result bundles matched by a request key, plus factories that
 * wrap a lambda into one. createKeyedListener fixes the key and delegates to
 * createLazyKeyedListener, whose implementation evaluates the key provider on each read of
 * requestKey, so the key can differ between reads.
 */
package app.ui

import android.os.Bundle

/**
 * Fragment 生命周期内接受对应的result的listener
 **/
public interface FragmentResultListener{
    // 被接纳的结果的id
    val requestKey: String
    // 仅被使用一次后注销
    val isSingleUse: Boolean
        get() = false
    // 根据生命周期持久化结果是否需要给未display的fragment
    val isPersistent: Boolean
        get() = true
    fun deliverResult(bundle: Bundle)
    public companion object {
        // Defaults differ from the lazy factory: single use and not persistent here, reusable and
        // persistent there.
        public fun createKeyedListener(requestKey: String, singleUse: Boolean = true, persistent: Boolean = false, result: (Bundle) -> Unit): FragmentResultListener {
            return createLazyKeyedListener({ requestKey }, singleUse, persistent, result)

        }

        public fun createLazyKeyedListener(requestKey: () -> String, singleUse: Boolean = false, persistent:Boolean = true, result: (Bundle) -> Unit): FragmentResultListener {
            return ResultListenerImpl(requestKey, singleUse, persistent, result)
        }
    }

    private class ResultListenerImpl(private val requestKeyProvider: () -> String, private val singleUse: Boolean, private val persistent: Boolean, private val result: (Bundle) -> Unit): FragmentResultListener {
        /**
         * The provider runs on every access; nothing is cached.
         */
        override val requestKey: String
            get() = requestKeyProvider()
        override val isSingleUse: Boolean
            get() = singleUse
        override val isPersistent: Boolean
            get() = persistent

        override fun deliverResult(bundle: Bundle) {
            this.result(bundle)
        }

    }
}
