/*
 * Supplies the default social media list by resolving ModelLinkListProvider from ServiceLocator on
 * every call and returning its result.
 */
package app.setting.provider

import service.ServiceLocator
import defaults.DefaultProvider
import settingbean.SocialMedia

class SocialMediaProvider : DefaultProvider<List<SocialMedia>> {
    override fun provide(): List<SocialMedia> {
        return ServiceLocator.get(ModelLinkListProvider::class.java).provide()
    }
}
