package app.storage

/**
 * A small int store the crash guard keeps its crash count in. Writes may wait until [commit]
 * (SharedPreferencesStorage holds them in one editor); [getInt] gives [defaultValue] for a missing key.
 */
interface Storage {
    fun putInt(key: String, value: Int)

    fun getInt(key: String, defaultValue: Int): Int

    fun commit()
}
