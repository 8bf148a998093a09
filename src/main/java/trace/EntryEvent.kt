package trace

/** The steps of a creation's entry that its tracker reports, by their analytics event name. */
enum class EntryEvent(val eventName: String) {
    CREATE_ENTRY_CLICK("create_entry_click"),
}
