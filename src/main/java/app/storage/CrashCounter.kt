/*
 * Keeps a crash count in a Storage, reading 0 when nothing has been written yet.
 */
package app.storage

class CrashCounter(private val storage: Storage) {
    
    companion object {
        const val REPOSITORY_NAME = "AsgardRepository"
        const val CRASH_COUNT_KEY = "CRASH_COUNT_KEY"
    }
    
    fun getCrashCount(): Int {
        return storage.getInt(key = CRASH_COUNT_KEY, defaultValue = 0)
    }
    
    /**
     * Reads, adds one and then commits, so a stored 2 becomes 3; resetting writes 0 the same way.
     */
    fun incrementCrashCount() {
        val newCount = storage.getInt(key = CRASH_COUNT_KEY, defaultValue = 0) + 1
        storage.putInt(key = CRASH_COUNT_KEY, value = newCount)
        storage.commit()
    }
    
    fun resetCrashCount() {
        storage.putInt(key = CRASH_COUNT_KEY, value = 0)
        storage.commit()
    }
}
