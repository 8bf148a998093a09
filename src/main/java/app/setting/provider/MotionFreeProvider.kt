/*
 * Supplies the default free-motion items by resolving ModelTagListProvider from ServiceLocator on
 * every call and returning its list uncached.
 */
package app.setting.provider

import service.ServiceLocator
import defaults.DefaultProvider
import motion.CreateFreeMotionItem

class MotionFreeProvider : DefaultProvider<List<CreateFreeMotionItem>> {
    override fun provide(): List<CreateFreeMotionItem> {
        return ServiceLocator.get(ModelTagListProvider::class.java).provide()
    }
}
