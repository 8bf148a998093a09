package app.setting.provider

import service.ServiceLocator
import app.defaults.DefaultProvider
import app.motion.CreateFreeMotionItem

class MotionFreeProvider : DefaultProvider<List<CreateFreeMotionItem>> {
    /**
     * Free-motion items come from the ModelTagListProvider service, looked up anew each call.
     */
    override fun provide(): List<CreateFreeMotionItem> {
        val list = ServiceLocator.load(ModelTagListProvider::class.java).motionFreeItems()
        return list
    }
}
