package listener

import com.pelneren.moss.business.setting.api.bean.AppSetting

/** Told when the remote settings change. */
fun interface SettingListener {
    fun onSettingChanged(setting: AppSetting)
}
