/*
 * Declares a coroutine interceptor contract whose default methods all return Deferreds that are
 * already completed. By default the check yields false and both intercept methods return the given
 * result unchanged, so an implementer overrides only what it needs.
 */
package app.state

import list.ListItem
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * 拦截器, 判断是否拦截, 并处理单个或多个条目的结果
 */
interface Interceptor2<S : ListItem, A> {

    /**
     * 判断是否拦截
     */
    suspend fun canIntercept(nextItem: S?, action: A): Deferred<Boolean>? {
        // The Deferred is completed before it is returned, so awaiting it does not suspend.
        return CompletableDeferred<Boolean>().apply {
            complete(false) // 默认不拦截
        }
    }

    /**
     * 进行拦截
     */
    suspend fun intercept(nextItem: S?, action: A, result: Result<S>): Deferred<Result<S>>? {
        return CompletableDeferred<Result<S>>().apply {
            complete(result)
        }
    }

    /**
     * 进行拦截
     */
    suspend fun interceptAll(nextItems: List<S>?, action: A, result: Result<List<S>>): Deferred<Result<List<S>>>? {
        return CompletableDeferred<Result<List<S>>>().apply {
            complete(result)
        }
    }
}
