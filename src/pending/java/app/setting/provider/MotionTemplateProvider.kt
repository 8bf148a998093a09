package app.setting.provider

import service.ServiceLocator
import app.defaults.DefaultProvider
import app.motion.CreateMotionTemplateItem

class MotionTemplateProvider : DefaultProvider<List<CreateMotionTemplateItem>> {
    /**
     * Motion templates come from the ModelOptionListProvider service, looked up anew each call.
     */
    override fun provide(): List<CreateMotionTemplateItem> {
        val list = ServiceLocator.load(ModelOptionListProvider::class.java).motionTemplates()
        return list
    }
}
