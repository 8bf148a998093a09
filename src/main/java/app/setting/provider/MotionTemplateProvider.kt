/*
 * Supplies the default motion templates by resolving ModelOptionListProvider from ServiceLocator
 * on every call and returning its list uncached.
 */
package app.setting.provider

import service.ServiceLocator
import defaults.DefaultProvider
import motion.CreateMotionTemplateItem

class MotionTemplateProvider : DefaultProvider<List<CreateMotionTemplateItem>> {
    override fun provide(): List<CreateMotionTemplateItem> {
        return ServiceLocator.get(ModelOptionListProvider::class.java).provide()
    }
}
