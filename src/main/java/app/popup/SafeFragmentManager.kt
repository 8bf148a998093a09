package app.popup

import androidx.fragment.app.FragmentManager
import java.lang.ref.WeakReference

/**
 * Safe FragmentManager wrapper with weak reference and context validation
 */
class SafeFragmentManager private constructor(
    private val fragmentManagerRef: WeakReference<FragmentManager>,
    private val contextId: String
) {
    /**
     * Get the fragment manager if it's still valid and not in a destroyed state
     */
    fun getFragmentManager(): FragmentManager? {
        val fm = fragmentManagerRef.get()
        return if (fm != null && isValidFragmentManager(fm)) fm else null
    }
    
    /**
     * Check if the fragment manager is still valid and not destroyed
     */
    private fun isValidFragmentManager(fragmentManager: FragmentManager): Boolean {
        // Any exception thrown by the state checks counts as invalid, so callers get null or false
        // instead of a crash.
        return try {
            // Check if fragment manager is not destroyed
            !fragmentManager.isDestroyed && !fragmentManager.isStateSaved
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Get the context ID associated with this fragment manager
     */
    fun getContextId(): String = contextId
    
    /**
     * Check if this SafeFragmentManager is still valid
     */
    fun isValid(): Boolean {
        val fm = fragmentManagerRef.get() ?: return false
        return isValidFragmentManager(fm)
    }
    
    /**
     * Equality and hash use only contextId, so two wrappers of one FragmentManager are equal only
     * if created in the same millisecond.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SafeFragmentManager) return false
        return contextId == other.contextId
    }
    
    override fun hashCode(): Int {
        return contextId.hashCode()
    }
    
    override fun toString(): String {
        return "SafeFragmentManager(contextId=$contextId, isValid=${isValid()})"
    }
    
    companion object {
        /**
         * Create context ID from FragmentManager
         */
        private fun createContextId(fragmentManager: FragmentManager): String {
            // For example, hashCode 12345 at currentTimeMillis 5000 gives "fm_12345_5000".
            return "fm_${fragmentManager.hashCode()}_${System.currentTimeMillis()}"
        }
        
        /**
         * Create SafeFragmentManager instance
         */
        fun create(fragmentManager: FragmentManager): SafeFragmentManager {
            val contextId = createContextId(fragmentManager)
            // The weak reference keeps queued items from holding the FragmentManager alive.
            return SafeFragmentManager(WeakReference(fragmentManager), contextId)
        }
    }
}
