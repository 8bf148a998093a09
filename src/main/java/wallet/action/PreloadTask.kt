/*
 * Requests credit products, subscription and equity from WalletRepository, in order.
 */
package wallet.action

class PreloadTask {
    suspend fun preload() {
        WalletRepository.getCreditProductList()
        WalletRepository.fetchUserSubscription()
        WalletRepository.fetchUserEquity()
    }
}
