/*
 * Stand-in for the remote-config framework's setting contract (the framework itself cannot be had):
 * a settings interface receives the latest remote settings through update.
 */
package com.weaver.app.ultron.core.setting

import org.json.JSONObject

interface IUltronSetting {
    fun update(remoteSettings: JSONObject)
}
