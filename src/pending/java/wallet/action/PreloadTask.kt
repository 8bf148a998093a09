package wallet.action

class PreloadTask {
    /**
     * Unlike refresh(), also loads credit products but not billing credit.
     */
    suspend fun preload() {
        WalletRepository.fetchCreditProductList()
        WalletRepository.fetchUserSubscription()
        WalletRepository.fetchUserEquity()
    }
}
