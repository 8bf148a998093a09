/*
 * Lets an implementer receive an AccountDependency; the empty default makes overriding optional.
 */
package app.module

import account.net.AccountDependency

interface DependencyAware {
    fun attachDependency(depend: AccountDependency) {}
}
