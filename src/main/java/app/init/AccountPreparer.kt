package app.init

/**
 * Optional service: work that must be done before the account part starts. [AccountInitTask]
 * runs the bound one, if any, just before it initialises the account manager.
 */
interface AccountPreparer {
    fun prepare()
}
