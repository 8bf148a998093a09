/*
 * Builds parameter maps for search-page analytics events and sends each one as an Event through
 * trackWithoutPage. Card reports start from a VideoItem's entity fields, add the query and then
 * merge the fixed page parameter. Search-box reports start from the page parameter alone. Each
 * call builds fresh maps, so reports share no state.
 */
package app.analytics.search

import app.bean.VideoItem
import app.analytics.Event

object SearchAnalytics {

    /**
     * If agentInfo is null, the three agent keys get empty strings instead of nulls, so every card
     * event still carries all four entity keys.
     */
    private fun buildEntityParams(bean: VideoItem): MutableMap<String, Any?> {
        return mutableMapOf<String, Any?>(
            "entity_type" to bean.entityType.value,
            "entity_id" to (bean.agentInfo?.id ?: ""),
            "agent_template_id" to (bean.agentInfo?.templateId ?: ""),
            "agent_template_name" to (bean.agentInfo?.templateName ?: "")
        )
    }

    /**
     * Returns a new mutable map on each call, so callers can add keys without affecting other
     * reports.
     */
    private fun buildSearchPageParams(): MutableMap<String, Any?> {
        return mutableMapOf("page" to "search_page")
    }

    fun reportReuseCreateClick(bean: VideoItem, query: String) {
        val params = buildEntityParams(bean)
        params["query"] = query
        // The "page" key does not collide with the entity keys or "query", so merging after the
        // query gives the same map in either order.
        params.putAll(buildSearchPageParams())
        Event("reuse_create_click", params).trackWithoutPage()
    }

    fun reportSampleCardClick(bean: VideoItem, query: String) {
        val params = buildEntityParams(bean)
        params["query"] = query
        params.putAll(buildSearchPageParams())
        Event("sample_card_click", params).trackWithoutPage()
    }

    fun reportSampleCardView(bean: VideoItem, query: String) {
        val params = buildEntityParams(bean)
        params["query"] = query
        params.putAll(buildSearchPageParams())
        Event("sample_card_view", params).trackWithoutPage()
    }

    fun reportSearchBoxClick() {
        val params = buildSearchPageParams()
        Event("search_box_click", params).trackWithoutPage()
    }

    fun reportSearchCancel() {
        val params = buildSearchPageParams()
        Event("search_cancel", params).trackWithoutPage()
    }

    fun reportSearchConfirm(source: String, query: String) {
        val params = buildSearchPageParams()
        params["search_term_source"] = source
        params["query"] = query
        Event("search_confirm", params).trackWithoutPage()
    }

    fun reportNoSearchResultView(query: String) {
        val params = buildSearchPageParams()
        params["query"] = query
        Event("no_search_result_view", params).trackWithoutPage()
    }
}
