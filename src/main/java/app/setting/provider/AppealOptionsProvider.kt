/*
 * Supplies the default appeal options by looking up NoticeListProvider in ServiceLocator on every
 * call and returning its list.
 */
package app.setting.provider

import service.ServiceLocator
import defaults.DefaultProvider
import settingbean.AppealOption

class AppealOptionsProvider : DefaultProvider<List<AppealOption>> {
    override fun provide(): List<AppealOption> {
        return ServiceLocator.get(NoticeListProvider::class.java).provide()
    }
}
