package home.action

/** A fragment under the home tabs that is told of each [HomeAction] the home page receives. */
interface HomeActionHandler {
    fun dispatchHomeAction(homeAction: HomeAction)
}
