package config

import androidx.lifecycle.LiveData
import creator.config.ProcessingSummaryItem

/**
 * The creation tasks the user has under way, as the home, feed and asset pages see them: how many
 * are still unread, a per-type progress summary, and the calls that start or refresh the polling
 * and mark the processed assets as read.
 */
interface CreateConfig {

    /** Number of items in the processing list; drives the assets tab badge. */
    fun unreadCount(): LiveData<Int>

    /** Per-type (video / image) progress of the processing list. */
    fun taskProgress(): LiveData<List<ProcessingSummaryItem>>

    /** Fetches the processing list (and keeps polling while the server asks to). */
    fun prepare()

    /** Called when an unfinished creation result arrives on a visible asset page. */
    fun start()

    /** Called from the asset list's membership tip. */
    fun open()

    /** Marks the processed assets as read and clears the list. */
    fun markRead()
}
