package feed.home

/**
 * The home feed's built-in tabs: [title] is shown, [key] is the tab id. TRENDING is the tab shown
 * before the server's explore tabs arrive.
 */
enum class TabType(val title: String, val key: String) {
    TRENDING("Trending", "trending"),

    /** The agent templates' tab, whose cards are AgentVideoItemBinder cards. */
    AGENT("Agent", "agent"),
}
