/*
 * Runs actions of type A against list-item state held in LiveData providers and writes the results
 * back into them. For one action, perform lets interceptors block it first. It then runs a fresh
 * performer locally and publishes that state, runs again with remote sync, and lets interceptors
 * replace the result. Finally it publishes either the final state or the starting state,
 * broadcasting through StatePool on success. performBatch does the same over the providers passed
 * to observeAll, matching new states to providers by item id. Both paths need the owner stored by
 * observe or observeAll, and each path's flag rejects a second run while one is in flight.
 */
package app.state

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import list.ListItem
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import app.statekit.ModelUpdate
import app.statekit.StateUpdateInfo

abstract class StateHandler<A, S : ListItem> {

    /**
     * Set by whichever of observe or observeAll ran last; its lifecycleScope launches both perform
     * and performBatch.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Read and written only by perform; providers below is read only by performBatch.
     */
    private var stateProvider: MutableLiveData<ModelUpdate<S>>? = null
    private var providers: List<MutableLiveData<ModelUpdate<S>>>? = null

    private val keepActive = object : Observer<ModelUpdate<S>> {
        override fun onChanged(value: ModelUpdate<S>) = Unit
    }

    /**
     * Checked and set inside the launched coroutine, so an overlapping call fails with "another
     * action is running" instead of waiting.
     */
    private var performing = false
    private var batchPerforming = false

    fun observe(lifecycleOwner: LifecycleOwner, provider: MutableLiveData<ModelUpdate<S>>) {
        stateProvider = provider
        // The empty observer keeps the LiveData active for the owner's lifecycle; values are read
        // back through `value`, not through this callback. It is this handler's own, so other
        // handlers may observe the same provider with other owners.
        provider.observe(lifecycleOwner, keepActive)
        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * An empty list returns early and leaves any earlier providers and owner in place.
     */
    fun observeAll(lifecycleOwner: LifecycleOwner, providers: List<MutableLiveData<ModelUpdate<S>>>) {
        if (providers.isEmpty()) {
            return
        }
        this.providers = providers
        providers.forEach {
            it.observe(lifecycleOwner, keepActive)
        }

        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * Re-read at each write, so the published id follows the provider's latest value.
     */
    private fun resolveCurrentId(): String {
        return stateProvider?.value?.id ?: ""
    }

    /**
     * perform calls this twice per action, so each execution gets its own performer.
     */
    abstract fun createPerformer(): LikeReducer<A, S>

    //互斥接口列表
    private val interceptors: MutableList<Interceptor2<S, A>> = mutableListOf()

    fun perform(input: A): Deferred<Result<S>> {
        val deferred = CompletableDeferred<Result<S>>()
        // This snapshot is the input to both executions and to the rollback, even if the provider
        // changes while the coroutine waits.
        val currentUpdate = stateProvider?.value
        val currentState = currentUpdate?.state
        if (currentState == null) {
            deferred.complete(Result.failure(IllegalStateException("current state is null")))
            return deferred
        }
        val scope = lifecycleOwner?.lifecycleScope
        if (scope == null) {
            deferred.complete(Result.failure(IllegalStateException("lifecycle scope is null")))
            return deferred
        }

        // The Job label lets the early exits below leave only this coroutine.
        scope.launch Job@{
            if (performing) {
                deferred.complete(Result.failure(IllegalStateException("another action is running")))
                return@Job
            }
            performing = true
            //检查是否自己拦截
            interceptors.find {
                // find awaits interceptors in insertion order and stops at the first true; a null
                // deferred counts as not intercepting.
                it.canIntercept(currentState, input)?.await() == true
            }?.apply {
                performing = false
                deferred.complete(Result.failure(IllegalStateException("intercepted")))
                return@Job
            }

            var result: Result<S>

            //2) 进入加工
            result =
                createPerformer().execute(state = currentState, action = input, syncRemote = false)
            //3) 经过加工,但后需复核
            if (result.isSuccess) {
                // This provisional write passes false as the last StateUpdateInfo flag, where the
                // later writes pass true.
                val firstNewState = result.getOrThrow()

                stateProvider?.value = ModelUpdate(
                    firstNewState,
                    updateInfo = StateUpdateInfo(currentState, true, false),
                    id = resolveCurrentId()
                )

            }
            //若加工阶段就失败了,直接返回
            if (result.isFailure) {
                // A local failure ends here, so no remote run happens and the provisional state is
                // never written.
                performing = false
                deferred.complete(result)
                return@Job
            }
            if (result.isFailure) {
                deferred.complete(result)
            }

            // The remote run starts again from the snapshot, not from the provisionally published
            // state.
            result = createPerformer().execute(
                state = currentState,
                action = input,
                syncRemote = true
            )


            interceptors.forEach {
                // Each interceptor sees the previous one's output and null keeps it; with X
                // returning null and Y a failure, the result becomes that failure and triggers the
                // rollback below.
                result = it.intercept(currentState, input, result)?.await() ?: result
            }

            if (result.isSuccess) {
                val finallyNewState = result.getOrThrow()
                //队列共享状态,最终状态
                stateProvider?.value = ModelUpdate(
                    finallyNewState,
                    updateInfo = StateUpdateInfo(currentState, true, true),
                    id = resolveCurrentId()
                )
                //更新时广播事件
                StatePool.broadcast(
                    currentState,
                    finallyNewState,
                    true,
                    key = resolveCurrentId()
                )
            }
            // On failure the provider falls back to the state the action started from
            if (result.isFailure) {
                // Writes the starting snapshot back so the provisional state does not remain.
                stateProvider?.value = ModelUpdate(
                    currentState,
                    updateInfo = StateUpdateInfo(currentState, true, true),
                    id = resolveCurrentId()
                )
            }
            // Completion comes before clearing the flag, with no suspension between them.
            deferred.complete(result)
            performing = false
        }
        return deferred
    }


    fun performBatch(input: A): Deferred<Result<List<S>>> {
        val deferred = CompletableDeferred<Result<List<S>>>()
        val scope = lifecycleOwner?.lifecycleScope
        if (scope == null) {
            deferred.complete(Result.failure(IllegalStateException("lifecycle scope is null")))
            return deferred
        }
        //1) 获取最后一次更新的各个提供者的状态
        val states = mutableListOf<S>()
        // Needs an earlier observeAll with a non-empty list, since the !! throws
        // NullPointerException if providers was never set.
        providers!!.forEach {
            val update = it.value
            val state = update?.state
            // Providers without a current state are skipped; three providers with one empty give
            // two states.
            states.add(state ?: return@forEach)
        }
        //2)进入加工
        if (states.isEmpty()) {
            deferred.complete(Result.failure(IllegalStateException("batch state is empty")))
            return deferred
        }

        scope.launch {
            if (batchPerforming) {
                deferred.complete(Result.failure(IllegalStateException("another action is running")))
                return@launch
            }
            batchPerforming = true
            interceptors.find {
                // Batch interception is asked with a null state, since no single current state
                // applies.
                it.canIntercept(null, input)?.await() == true
            }?.apply {
                batchPerforming = false
                deferred.complete(Result.failure(IllegalStateException("intercepted")))
                return@launch
            }
            // Batch runs once with remote sync and publishes no provisional state.
            var tmpResult = createPerformer().executeBatch(states, input, true)
            //2) 经过加工,但后需复核
            interceptors.forEach {
                tmpResult = it.interceptAll(states, input, tmpResult)?.await() ?: tmpResult
            }

            // On failure nothing is written back, so providers keep their values.
            tmpResult.getOrNull()?.let {
                providers?.forEach { provider ->
                    val newState =
                        it.find { newState -> newState.id == provider.value?.state?.id }
                            ?: return@forEach
                    val previousState = provider.value?.state ?: newState
                    val providerId = provider.value?.id ?: ""
                    provider.value = ModelUpdate(
                        newState,
                        updateInfo = StateUpdateInfo(previousState, true, true),
                        id = providerId
                    )
                    StatePool.broadcast(
                        previousState,
                        newState,
                        true,
                        key = providerId
                    )
                }
            }
            deferred.complete(tmpResult)
            batchPerforming = false
        }
        return deferred
    }

    fun addInterceptor(interceptor: Interceptor2<S, A>) {
        // Duplicates are checked by equality, so adding the same interceptor twice keeps one
        // entry.
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor)
        }
    }

    fun removeInterceptor(interceptor: Interceptor2<S, A>) {
        interceptors.remove(interceptor)
    }
}
