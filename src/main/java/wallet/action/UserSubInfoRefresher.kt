/*
 * Refreshes equity and billing credit through WalletRepository, and also subscription, but only
 * when enabledFlag is off.
 */
package wallet.action

import app.subscribe.EnabledFlag

class UserSubInfoRefresher(
    private val enabledFlag: EnabledFlag
) {
    fun refresh() {
        if (!enabledFlag.enabled) { WalletRepository.fetchUserSubscription() }
        WalletRepository.fetchUserEquity()
        WalletRepository.fetchBillingCredit()
    }
}
