package account.net

import android.app.Application
import dispatch.LauncherDispatcher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/** What the account part needs from the app: its requester, threads, log and device id. */
interface AccountDependency {
    val application: Application

    /** The threads the account's requests run on. */
    val dispatcher: LauncherDispatcher

    val requester: JsonRequester

    /** [level] is an android.util.Log priority. */
    fun log(level: Int, tag: String, msg: String)

    fun getDeviceId(): String

    /** [dispatcher] as a coroutine dispatcher. */
    fun columnInstance(): CoroutineDispatcher = dispatcher.asExecutor().asCoroutineDispatcher()
}
