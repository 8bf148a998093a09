/*
 * Routes draft calls to a DraftImp bound to the current account, identified by its userId or a
 * fixed anonymous suffix. Every call re-reads the account and replaces the cached instance when
 * the suffix differs, so a user switch takes effect on the next call without an explicit reset.
 */
package draft

import app.account.AccountManager
import app.generation.CreateParam
import app.generation.CreateType
import log.Logger

// 草稿缓存管理：按用户ID隔离存储，始终以最新用户ID访问，用户不一致时新建缓存实例。
object DraftManager {

    private var impl: DraftImp? = null

    /**
     * Synchronized so that concurrent callers cannot each create an instance and race on impl.
     */
    @Synchronized
    private fun getOrCreateImpl(): DraftImp {
        val suffix = currentUserSuffix()
        Logger.d("DraftManager") { describeState(suffix) }
        val current = impl
        // For example, if impl holds "u1" and the user is now "u2", a DraftImp("u2") replaces it;
        // switching back builds a new "u1" instance over the same store.
        return if (suffix == current?.suffix) {
            impl!!
        } else {
            DraftImp(suffix).also { impl = it }
        }
    }

    private fun currentUserSuffix(): String {
        val user = AccountManager.beanLiveData.value
        // A missing user and a null userId both share one anonymous store.
        return user?.userId ?: "anonymous_user"
    }

    private fun describeState(suffix: String): String {
        return "suffix:$suffix impl:${impl?.suffix}"
    }

    fun clearDraft(currentTab: CreateType) = getOrCreateImpl().clearDraft(currentTab)

    /**
     * The instance is resolved on the caller's thread; only the read moves to IO.
     */
    suspend fun queryDraft(currentTab: CreateType): CreateParam? = getOrCreateImpl().queryDraft(currentTab)

    fun saveDraft(currentTab: CreateType, createParam: CreateParam) = getOrCreateImpl().saveDraft(currentTab, createParam)
}
