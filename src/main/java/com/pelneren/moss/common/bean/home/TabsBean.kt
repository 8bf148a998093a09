package com.pelneren.moss.common.bean.home

/**
 * The explore tabs of the home feed, as GET /public/v3/api/multimodal/video/explore_tabs returns
 * them; HomeRepo keeps the last reply.
 */
data class TabsBean(
    val tabs: List<TabItem>? = null,
)

/**
 * One explore tab: [tabName] is shown, [tabId] is sent back as the featured feed's tabID. The type
 * of the first of [tags] is shown as the tab's badge.
 */
data class TabItem(
    val tabName: String = "",
    val tabId: String = "",
    val tags: List<TabTag>? = null,
)

/** A tag on an explore tab; [type] picks the badge label (1..3). */
data class TabTag(
    val type: Int? = null,
)
