package home.action

/** A home page part that can show what a HomeAction asks for (the feed: the asked-for explore tab). */
interface HomeActionHandler {
    fun selectTab(homeAction: HomeAction)
}
