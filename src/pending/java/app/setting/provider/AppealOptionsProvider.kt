package app.setting.provider

import service.ServiceLocator
import app.defaults.DefaultProvider
import app.setting.api.AppealOption

class AppealOptionsProvider : DefaultProvider<List<AppealOption>> {
    /**
     * Looks up the AppealOptionsSource service on each call; nothing is cached here.
     */
    override fun provide(): List<AppealOption> {
        val list = ServiceLocator.load(AppealOptionsSource::class.java).appealOptions()
        return list
    }
}
