/*
 * Stand-in for the remote-config framework's store contract (the framework itself cannot be had):
 * a store names the config it fetches, where its cache lives and for how long it stays fresh.
 */
package config

import java.util.concurrent.ExecutorService

interface ConfigStore {
    fun log(level: Int, tag: String, msg: String)

    /** The config as a JSON object string, or "" when it could not be fetched. */
    fun fetchConfig(): String

    val repositoryName: String
    val configKey: String
    val cacheTtl: Long
    val executor: ExecutorService
}

interface ConfigStoreProvider {
    fun createStore(): ConfigStore
}
