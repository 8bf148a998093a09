package app.init

import app.bridge.LogSink
import log.Logger

/**
 * The log the mini-program bridge writes to, handed to it by MmpSdkInitTask; every line goes to the
 * app's Logger under the bridge's tag. The levels follow what the bridge writes through each call:
 * failures through setTag, "not initialized" notices through setUserId, bundle choices through
 * setProperty; setValue carries the remaining detail.
 */
class ColumnInstance : LogSink {
    override fun setTag(key: String, value: String) = Logger.error(key) { value }

    override fun setUserId(id: String, userId: String) = Logger.warn(id) { userId }

    override fun setProperty(key: String, value: String) = Logger.info(key) { value }

    override fun setValue(key: String, value: String) = Logger.debug(key) { value }
}
