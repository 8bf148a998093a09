/*
 * Keeps weak registries of state handlers and model containers so a changed model reaches every
 * container holding the same item. Containers are matched to a model by its key, or by its id when
 * the key is empty. updateModels writes the model into each match. broadcast posts a ModelUpdate
 * to the matches' LiveData entries instead. Both run on the IO dispatcher.
 */
package app.state

import androidx.lifecycle.MutableLiveData
import app.store.ModelContainer
import app.statekit.ModelUpdate
import app.statekit.StateUpdateInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import list.ListItem

object StatePool {
    val poolsByClass = mutableMapOf<Class<*>, WeakSet<StateHandler<*, *>>>()

    @Suppress("UNCHECKED_CAST")
    fun <A: Any, S: ListItem> poolFor(h: StateHandler<A, S>): WeakSet<StateHandler<A, S>> {
        // Pools are keyed by the handler's runtime class and created on first request, so all
        // handlers of one class share a set.
        return poolsByClass.getOrPut(h::class.java) { WeakSet(100) } as WeakSet<StateHandler<A, S>>
    }

    val sharedPool = WeakSet<Any>(1000)

    fun unregister(model: Any) {
        sharedPool.remove(model)
    }

    fun <T> register(model: T) where T : ModelContainer, T : ListItem {
        sharedPool.add(model)
    }

    // Containers are matched by key when the model has one, otherwise by id.
    suspend fun <S: ListItem> updateModels(model: S) = withContext(Dispatchers.IO) {
        if (model.key.isNotEmpty()) {
            sharedPool.filter { (it as? ListItem)?.key == model.key }.forEach { container ->
                (container as? ModelContainer)?.putByType(model.key, model)
            }
        } else {
            sharedPool.filter { (it as? ListItem)?.id == model.id }.forEach { container ->
                (container as? ModelContainer)?.put(model)
            }
        }
    }

    // Pushes an update into every live data of the matching containers whose current update carries the given key.
    suspend fun <S: ListItem> broadcast(prev: S, next: S, cancel: Boolean, key: String) = withContext(Dispatchers.IO) {
        if (next.key.isNotEmpty()) {
            sharedPool.filter { (it as? ListItem)?.key == next.key }.forEach { container ->
                (container as ModelContainer).let {
                    // Only LiveData entries whose current update id equals key are chosen, so an
                    // entry with no value yet is skipped.
                    val data = it.all?.filterIsInstance<MutableLiveData<ModelUpdate<out ListItem>>>()?.filter { it.value?.id == key }

                    // Here `it` is the LiveData, so the flag is true when next equals the state it
                    // already holds. postValue hands the update to the main thread.
                    data?.forEach { it.postValue(ModelUpdate(next, StateUpdateInfo(prev, next == it.value?.state, cancel), key)) }
                }
            }
        } else {
            sharedPool.filter { (it as? ListItem)?.id == next.id }.forEach { container ->
                (container as ModelContainer).let {
                    val data = it.all?.filterIsInstance<MutableLiveData<ModelUpdate<out ListItem>>>()?.filter { it.value?.id == key }

                    data?.forEach { it.postValue(ModelUpdate(next, StateUpdateInfo(prev, next == it.value?.state, cancel), key)) }
                }
            }
        }
    }
}
