package com.pelneren.moss.business.wallet.impl

/** The wallet module's resources under the names its code uses. */
object WalletResources {
    object Layouts {
        val dialog_subscribe_success: Int = R.layout.dialog_subscribe_success
    }
}
