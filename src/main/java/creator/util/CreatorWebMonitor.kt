/*
 * Keeps a map of creation-page parameters that BaseWebMonitor reads through getParams, and reports
 * events for the page finishing or timing out its initialization. addCreateParams writes the
 * create type and a fixed scene value into that map. The fragment passed in, or later swapped or
 * cleared by setFragment, decides whether sendEvent reports an event against that page or without
 * one.
 */
package creator.util

import androidx.fragment.app.Fragment
import app.analytics.Event
import app.generation.CreateParam
import app.monitor.BaseWebMonitor

class CreatorWebMonitor(private var fragment: Fragment?) : BaseWebMonitor() {
    private val params = mutableMapOf<String, Any>()

    override fun getFragment(): Fragment? {
        return fragment
    }

    override fun setFragment(fragment: Fragment?) {
        this.fragment = fragment
    }

    /**
     * 添加创作参数到监控事件
     *
     * @param createParam 创作参数
     */
    fun addCreateParams(createParam: CreateParam) {
        // Calling this again overwrites the same two keys, so the map holds only the most recent
        // create type.
        getParams()["type"] = createParam.createType.value
        getParams()["create_video_scene"] = "1"
    }

    /**
     * 返回监控事件参数的可变映射
     *
     * @return MutableMap<String, Any> 包含监控事件参数的可变映射
     */
    override fun getParams(): MutableMap<String, Any> {
        return params
    }

    /**
     * 上报创作页面初始化完成事件
     */
    fun reportInitFinished() = sendEvent {
        Event("rd_web_page_create_init_finished", mergeParams(mapOf("duration" to getDuration())))
    }

    /**
     * 上报创作页面初始化超时事件
     */
    fun reportInitTimeout() = sendEvent {
        Event("rd_web_page_create_init_timeout", mergeParams(mapOf("duration" to getDuration())))
    }

    /**
     * 统一发送事件的辅助方法：有 Fragment 时按页面上报，否则不带页面上报
     */
    fun sendEvent(buildEvent: () -> Event) {
        // The fragment is read once, before the event is built, so the choice between page and
        // no-page reporting uses the fragment set at call time.
        val eventFragment = getFragment()
        buildEvent().apply {
            if (eventFragment != null) {
                trackFragment(eventFragment)
            } else {
                trackWithoutPage()
            }
        }
    }
}
