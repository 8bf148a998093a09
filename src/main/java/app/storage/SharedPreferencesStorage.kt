/*
 * Backs Storage with a private SharedPreferences file named after CrashCounter.REPOSITORY_NAME.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesStorage(context: Context) : Storage {
    private val prefs: SharedPreferences = context.getSharedPreferences(CrashCounter.REPOSITORY_NAME, Context.MODE_PRIVATE)
    /**
     * A single editor is reused for every put, so writes stay pending until commit, and getInt,
     * which reads prefs, does not see uncommitted puts.
     */
    private val editor: SharedPreferences.Editor = prefs.edit()
    
    override fun putInt(key: String, value: Int) {
        editor.putInt(key, value)
    }
    
    override fun commit() {
        editor.commit()
    }
    
    override fun getInt(key: String, defaultValue: Int): Int {
        return prefs.getInt(key, defaultValue)
    }
}
