package app.setting.provider

import service.ServiceLocator
import app.defaults.DefaultProvider
import app.setting.api.SocialMedia

class SocialMediaProvider : DefaultProvider<List<SocialMedia>> {
    /**
     * Social media entries come from the ModelLinkListProvider service, looked up per call.
     */
    override fun provide(): List<SocialMedia> {
        val provider = ServiceLocator.load(ModelLinkListProvider::class.java).socialMediaList()
        return provider
    }
}
