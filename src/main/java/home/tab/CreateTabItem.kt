package home.tab

/**
 * The centre "create" entry of the bottom tabs. It has no fragment: HomeFragment opens the
 * creation flow for it instead of switching tabs, and TabViewFactory gives it a PlaceholderTabView.
 */
class CreateTabItem : TabContract.TabModel {

    override val key: String
        get() = "create"

    /**
     * No login gate of its own in front of the creation flow.
     */
    override val isLoginRequired: Boolean
        get() = false
}
