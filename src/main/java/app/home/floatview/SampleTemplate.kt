/*
 * Registers a template-category binder on a home feed adapter and turns clicks on template cards
 * into creation requests. bindAdapter must run first, because it stores the fragment that each
 * click uses for event tracking and for sending the request.
 */
package app.home.floatview

import app.analytics.Event
import app.generation.CreateParam2
import app.generation.CreateType
import com.drakeet.multitype.MultiTypeAdapter
import feed.home.HomeFeedFragment
import feed.home.TemplateCateAdapter
import feed.home.TemplateCallback
import feed.home.TemplateItemBinder
import impression.ImpressionManager

class SampleTemplate : FloatAttach {
    /**
     * This is lateinit, so a click that arrives before bindAdapter has run throws instead of
     * tracking.
     */
    private lateinit var fragment: HomeFeedFragment
    /**
     * Built on first use, so one listener instance serves every registration made by this
     * template.
     */
    private val listenerLazy = lazy { SampleClickListener(this) }
    private val listener: SampleClickListener
        get() = listenerLazy.value

    private class SampleClickListener(private val template: SampleTemplate) :
        TemplateCallback {
        override fun onItemClick(item: TemplateItemBinder.TemplateItem) {
            Event("sample_card_click", item.eventParams).trackFragment(template.fragment)
            // The type is lowercased, so "T2V" and "t2v" both map to T2V; a null or unrecognised
            // type gives null, and no event is sent.
            val createParam = when (item.bean.type?.lowercase()) {
                "t2v" -> CreateParam2(CreateType.T2V)
                "i2v" -> CreateParam2(CreateType.I2V)
                "s2v" -> CreateParam2(CreateType.S2V)
                else -> null
            }
            createParam?.let { template.fragment.sendFunctionBarEvent(it, false) }
        }
    }

    override fun HomeFeedFragment.bindAdapter(adapter: MultiTypeAdapter) {
        fragment = this
        val impl = ImpressionManager(fragment)
        adapter.register(
            TemplateCateAdapter.TemplateCateItem::class.java, TemplateCateAdapter(
                impl, mapOf("page" to pageName), listener
            )
        )
    }

}
