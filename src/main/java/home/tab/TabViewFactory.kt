/*
 * Gives CreateTabItem models that are not BaseTab a PlaceholderTabView, and every other model a
 * TabController.
 */
package home.tab

fun TabContract.TabModel.createTabView(): TabContract.TabView {
    return if (this is BaseTab) TabController() else if (this is CreateTabItem) PlaceholderTabView() else TabController()
}
