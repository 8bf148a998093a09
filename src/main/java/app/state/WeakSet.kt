/*
 * A thread-safe set that holds its elements as weak keys of a WeakHashMap, so an element drops out
 * once nothing else references it. Every operation takes the same private lock, and null arguments
 * are ignored.
 */
package app.state

import java.util.ConcurrentModificationException
import java.util.WeakHashMap

class WeakSet<E: Any>(capacity: Int): Iterable<E> {
    private val items = WeakHashMap<E, Any>()
    /**
     * One shared marker is stored as the value for every key, since only the keys matter.
     */
    private val present = Any()
    private val lock = Any()

    fun add(o: E?) {
        o?.run {
            synchronized(lock) { items[this] = present }
        }
    }

    fun clear() = synchronized(lock) { items.clear() }

    fun contains(o: E?): Boolean {
        return synchronized(lock) { o != null && items.containsKey(o) }
    }

    fun remove(o: E?) {
        o?.run {
            synchronized(lock) { items.remove(this) }
        }
    }

    fun isEmpty(): Boolean = synchronized(lock) { items.isEmpty() }

    // Iterates over a snapshot so callers never see concurrent changes.
    override fun iterator(): Iterator<E> {
        return synchronized(lock) {
            try {
                items.keys.filterNotNull().toList()
            } catch (e: ConcurrentModificationException) {
                // If the map changes while it is being copied, iteration yields nothing instead of
                // failing.
                listOf()
            }
        }.iterator()
    }

    fun peek(): E? = synchronized(lock) {
        if (items.isEmpty()) return null

        // Removes and returns whichever entry the map yields first, so each call takes an element
        // out.
        val last = items.keys.find { it != null }
        if (last != null) items.remove(last)

        return last
    }

    fun size(): Int = synchronized(lock) { items.size }
}
