package app.popup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.util.PriorityQueue
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PopupManager {
    
    // Highest priority first
    private val queue = PriorityQueue<PopupQueueItem>(compareBy<PopupQueueItem> { it.popupInfo.priority.value }.reversed())
    private val activePopups = ConcurrentHashMap<String, PopupHost>()   // Map of currently active popups
    /**
     * Maps popupInfo.uniqueKey to the id of the popup that last claimed that key.
     */
    private val dedupKeys = ConcurrentHashMap<String, String>()
    private var currentPopup: PopupHost? = null
    /**
     * Delay, timeout and cleanup callbacks run on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var cleanupJob: Job? = null
    /**
     * Auto-dismiss timers, keyed by popup id and cancelled in cleanupPopupState.
     */
    private var conflictJobs = ConcurrentHashMap<String, Job>()
    /**
     * Pending showDelay waits, keyed by popup id; the popup is outside the queue until its wait
     * ends.
     */
    private var delayedJobs = ConcurrentHashMap<String, Job>()
    /**
     * Queue items waiting in delayedJobs, keyed by popup id.
     */
    private val delayedItems = ConcurrentHashMap<String, PopupQueueItem>()
    
    /**
     * Show a popup, either immediately or through the queue and priority system
     * @param fragmentManager The FragmentManager to use for showing the popup
     * @param popup The popup instance to show
     * @param showImmediately Whether to show immediately or use queue system
     */
    fun showPopup(fragmentManager: FragmentManager, popup: PopupHost, showImmediately: Boolean = false) {
        // Create SafeFragmentManager with weak reference
        val safeFragmentManager = SafeFragmentManager.create(fragmentManager)
        
        // Get popup info from the popup instance
        val popupInfo = popup.popupInfo
        
        // Check if the fragment manager is still valid
        if (!safeFragmentManager.isValid()) {
            return // Context no longer valid, skip popup
        }
        
        // Check for duplicate popups using uniqueKey
        popupInfo.uniqueKey?.let { uniqueKey ->
            val existingPopupId = dedupKeys[uniqueKey]
            // A key blocks a new popup only while its holder is in activePopups; a queued or
            // delayed holder does not, and the new popup takes the key over.
            if (existingPopupId != null && activePopups.containsKey(existingPopupId)) {
                return // Duplicate popup found, skip
            }
            dedupKeys[uniqueKey] = popupInfo.id
        }
        
        // Setup centralized result listener for state cleanup
        popup.addResultListener { resultCode ->
            cleanupPopupState(popupInfo.id, resultCode as Int)
        }
        
        // An immediate popup skips the queue and the auto-dismiss timer; it joins activePopups and
        // becomes currentPopup, which holds back queued popups while it shows.
        if (showImmediately) {
            // Show immediately and set as current popup
            popup.showPopup(fragmentManager)
            activePopups[popupInfo.id] = popup
            currentPopup = popup
        } else {
            // Create queue item and enqueue for later processing
            val queueItem = PopupQueueItem(
                popupInfo = popupInfo,
                popup = popup,
                safeFragmentManager = safeFragmentManager,
                timestamp = System.currentTimeMillis()
            )
            
            // Handle popup conflict and scheduling
            if (isCurrentPopupActive()) {
                // Nothing is shown here; the item waits until the current popup is cleaned up.
                handlePopupConflict(queueItem)
            } else {
                enqueue(queueItem)
                // Nothing is showing, so the highest priority item, possibly this one, is shown
                // now.
                showNextQueuedPopup()
            }
        }
    }
    
    /**
     * Show the next popup in the queue
     * Queue items with an invalid FragmentManager are dropped on the way
     */
    private fun showNextQueuedPopup() {
        if (isCurrentPopupActive()) return
        
        var nextItem: PopupQueueItem? = null
        // Items with an invalid FragmentManager are dropped, not reinserted; the loop stops at the
        // first valid item, which has the highest priority.
        while (queue.isNotEmpty()) {
            val item = queue.poll() ?: continue
            if (item.safeFragmentManager.isValid()) {
                nextItem = item
                break
            }
        }
        
        nextItem?.let { item ->
            showPopupInternal(item.popup, item.safeFragmentManager)
        }
    }
    
    /**
     * Internal method to display a popup
     */
    private fun showPopupInternal(popup: PopupHost, safeFragmentManager: SafeFragmentManager) {
        // The item is already polled, so if the FragmentManager is gone by now it is lost.
        val fragmentManager = safeFragmentManager.getFragmentManager() ?: return
        
        try {
            // Show the popup
            popup.showPopup(fragmentManager)
            activePopups[popup.popupInfo.id] = popup
            currentPopup = popup
            
            // Schedule auto-dismiss if autoDestroyTime > 0
            if (popup.popupInfo.autoDestroyTime > 0) {
                // autoDestroyDuration is in milliseconds; the timer dismisses with -9528, unlike
                // the -9529 default of manual dismissals.
                val timeoutJob = scope.launch {
                    delay(popup.popupInfo.autoDestroyTime)
                    dismissPopup(popup.popupInfo.id, -9528)
                }
                conflictJobs[popup.popupInfo.id] = timeoutJob
            }
        } catch (e: Exception) {
            // Handle any exceptions during popup display
            showNextQueuedPopup()
        }
    }
    
    /**
     * Schedule periodic cleanup of invalid queue items
     * Runs every 30 seconds to check for destroyed fragments
     */
    private fun startCleanupScheduler() {
        // Repeats every 30 s until cleanupJob or the scope is cancelled.
        cleanupJob = scope.launch {
            while (true) {
                delay(30000) // 30 seconds
                removeInvalidQueueItems()
            }
        }
    }
    
    /**
     * The current popup holds back others from its show call on, while its dialog is not up yet:
     * a fragment belongs to its FragmentManager from show() until it is destroyed, also by a
     * configuration change, which dispatches no result and so leaves it current.
     */
    @Suppress("DEPRECATION")
    private fun isCurrentPopupActive(): Boolean {
        val popup = currentPopup ?: return false
        return popup.isShowing() || (popup as? Fragment)?.fragmentManager != null
    }

    private fun enqueue(item: PopupQueueItem) {
        queue.offer(item)
    }
    
    /**
     * Release all resources and dismiss all popups
     */
    fun release() {
        // Popups are dismissed before the scope is cancelled; after that no timer or delayed show
        // can run again.
        dismissAll()
        cleanupJob?.cancel()
        scope.cancel()
    }
    
    /**
     * Remove all queue items whose FragmentManager reference is no longer valid
     * This prevents memory leaks and ensures cleanup of destroyed fragments
     */
    private fun removeInvalidQueueItems() {
        // The queue is drained and refilled, so surviving items are re-ordered by the priority
        // comparator.
        val validItems = mutableListOf<PopupQueueItem>()
        
        // Check all items in queue
        while (queue.isNotEmpty()) {
            val item = queue.poll()
            if (item?.safeFragmentManager?.isValid() == true) {
                validItems.add(item)
            }
            // Invalid items are automatically removed by not re-adding them
        }
        
        // Re-add only valid items back to queue
        validItems.forEach { queue.offer(it) }
    }

    /**
     * Dismiss all active popups and clear the queue
     */
    fun dismissAll(resultCode: Int = -9529) {
        // Dismiss all active popups
        activePopups.values.forEach { popup ->
            popup.dismiss()
        }
        activePopups.clear()
        
        // Clear the queue
        queue.clear()
        
        // Clear deduplication keys
        dedupKeys.clear()
        
        // Cancel all timer jobs
        conflictJobs.values.forEach { it.cancel() }
        conflictJobs.clear()
        delayedJobs.values.forEach { it.cancel() }
        delayedJobs.clear()
        delayedItems.clear()
        
        currentPopup = null
    }
    
    /**
     * Dismiss a specific popup by ID
     * @param popupId The ID of the popup to dismiss
     * @param resultCode The result code to pass to dismissal callback
     */
    fun dismissPopup(popupId: String, resultCode: Int = -9529) {
        // Check if it's currently active
        activePopups[popupId]?.let { popup ->
            popup.dismiss()
            // Cleanup runs here with the given resultCode, and only for popups in activePopups.
            cleanupPopupState(popupId, resultCode)
        }
        
        // Remove from queue
        queue.removeAll { it.popupInfo.id == popupId }
        
        // Cancel any delayed jobs for this popup
        delayedJobs[popupId]?.cancel()
        // A popup still in its showDelay wait is stopped here before it reaches the queue.
        delayedJobs.remove(popupId)
        delayedItems.remove(popupId)
    }
    
    /**
     * Remove all popups from the queue associated with a specific context ID.
     * This method filters out any queue items whose SafeFragmentManager contextId matches the provided contextId,
     * ensuring that only popups from the specified context are removed.
     *
     * @param contextId The unique context ID whose associated popups should be removed from the queue.
     */
    fun removePopupsForContext(contextId: String) {
        val temp = mutableListOf<PopupQueueItem>()
        while (queue.isNotEmpty()) {
            // poll returns null only on an empty queue, which the loop condition excludes.
            val item = queue.poll()!!
            if (item.safeFragmentManager.getContextId() != contextId) {
                temp.add(item)
            }
        }
        temp.forEach { queue.offer(it) }
    }

    /**
     * Dismiss popups by tag
     * @param tag The tag to match for dismissal
     * @param resultCode The result code to pass to dismissal callbacks
     */
    fun dismissPopupsByTag(tag: String, resultCode: Int = -9529) {
        // Dismiss active popups with matching tag
        val toRemove = mutableMapOf<String, PopupHost>()
        // Matches are collected first so cleanupPopupState does not remove entries during this
        // scan.
        activePopups.entries.forEach { (id, popup) ->
            if (popup.popupInfo.tag == tag) {
                toRemove[id] = popup
            }
        }
        toRemove.forEach { (id, popup) ->
            popup.dismiss()
            cleanupPopupState(id, resultCode)
        }
        
        // Remove from queue with matching tag
        queue.removeAll { it.popupInfo.tag == tag }
        
        // Cancel delayed jobs for popups with matching tag
        delayedJobs.entries.removeAll { (id, job) ->
            val popup = delayedItems[id]?.popup
            if (popup?.popupInfo?.tag == tag) {
                job.cancel()
                delayedItems.remove(id)
                true
            } else false
        }
    }
    
    /**
     * Handle popup conflict when a new popup needs to be shown while another is active
     * New popups wait in the queue, optionally after a delay, until the current one dismisses
     */
    private fun handlePopupConflict(newPopupItem: PopupQueueItem) {
        // Delay window: if showDelay > 0, start a delayed job
        val showDelay = newPopupItem.popupInfo.showDelayTime
        // showDelay is in milliseconds; zero or less enqueues at once without a show attempt.
        if (showDelay > 0) {
            val delayJob = scope.launch {
                delay(showDelay)
                // Move from delayed jobs to actual queue
                delayedJobs.remove(newPopupItem.popupInfo.id)
                delayedItems.remove(newPopupItem.popupInfo.id)
                enqueue(newPopupItem)
                // Show next if current popup has been dismissed
                if (currentPopup?.isShowing() != true) {
                    showNextQueuedPopup()
                }
            }
            delayedJobs[newPopupItem.popupInfo.id] = delayJob
            delayedItems[newPopupItem.popupInfo.id] = newPopupItem
        } else {
            // Enqueue the new popup immediately
            enqueue(newPopupItem)
        }
    }
    
    /**
     * Centralized cleanup for popup state when dismissed
     * Handles all cleanup tasks: activePopups, conflictJobs, dedupKeys, and currentPopup
     */
    private fun cleanupPopupState(popupId: String, resultCode: Int) {
        // Remove from active popups
        activePopups.remove(popupId)
        
        // Cancel any conflict jobs
        conflictJobs[popupId]?.cancel()
        conflictJobs.remove(popupId)
        
        // Clean up dedupKeys - remove entries that map to this popupId
        dedupKeys.entries.removeAll { it.value == popupId }
        
        // If this was the current popup, clear it and handle next in queue
        if (currentPopup?.popupInfo?.id == popupId) {
            // Cleared first because showNextQueuedPopup returns early while currentPopup is
            // showing.
            currentPopup = null
            // Handle next item in queue
            showNextQueuedPopup()
        }
    }
    
    /**
     * Runs on first access to PopupManager, so the 30 s cleanup starts then.
     */
    init {
        // Start the cleanup scheduler when PopupManager is initialized
        startCleanupScheduler()
    }
}
