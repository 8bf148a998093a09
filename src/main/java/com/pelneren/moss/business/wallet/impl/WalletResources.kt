/*
 * Maps the wallet module's generated resource ids to the field names that wallet code uses,
 * grouped into nested objects by resource type. Each field is a val that reads its id from R, so a
 * renamed resource only needs changing here.
 */
package com.pelneren.moss.business.wallet.impl

/** The wallet module's resources under the names its code uses. */
object WalletResources {
    object Layouts {
        val dialog_subscribe_success: Int = R.layout.dialog_subscribe_success
        val recharge_dialog: Int = R.layout.recharge_dialog
        /**
         * The recharge history list uses fragment_paging_list rather than a recharge-specific
         * layout, so any edit to that layout also shows up here.
         */
        val RECHARGE_HISTORY_LIST: Int = R.layout.fragment_paging_list
        val RECHARGE_HISTORY_ITEM: Int = R.layout.recharge_history_item
        val subscribeDetailLayout: Int = R.layout.wallet_subscribe_detail
        val equityItemLayout: Int = R.layout.wallet_equity_item
        val dialog_subscribe_upgrade: Int = R.layout.dialog_subscribe_upgrade
    }

    object Drawables {
        val EMPTY_ICON: Int = R.drawable.wallet_empty_icon
    }

    object Strings {
        val recharge_pay: Int = R.string.recharge_pay
        val user_agreement: Int = R.string.user_agreement
        val user_agreement_prefix: Int = R.string.user_agreement_prefix
        val NO_RECORDS: Int = R.string.transactions_no_records
        val startDateLabel: Int = R.string.subscribe_start_date
        val endDateLabel: Int = R.string.subscribe_end_date
        val Year: Int = R.string.wallet_date_year
        val Month: Int = R.string.wallet_date_month
        val Day: Int = R.string.wallet_date_day
        val subscribe_upgrade_current_plan: Int = R.string.subscribe_upgrade_current_plan
        val subscribe_upgrade_effective_date: Int = R.string.subscribe_upgrade_effective_date
        val subscribe_upgrade_new_plan: Int = R.string.subscribe_upgrade_new_plan
    }

    object Colors {
        val agreement_link: Int = R.color.agreement_link
        val agreement_highlight: Int = R.color.agreement_highlight
        val navigation_bar: Int = R.color.navigation_bar
        /**
         * This has the same id as navigation_bar, so dialogs and pages get one colour. Separating
         * them needs a new color resource, not just a different field.
         */
        val dialog_navigation_bar: Int = R.color.navigation_bar
    }

    object Ids {
        val GradientTextTag: Int = R.id.gradient_text_tag
    }

    object Styles {
        val recharge_dialog_theme: Int = R.style.Theme_Wallet_AppCompat_BottomSheetDialog
        /**
         * Both dialog styles resolve to the same bottom-sheet theme, so a change to that theme
         * affects the recharge sheet and the upgrade dialog alike.
         */
        val SubscribeUpgradeDialogTheme: Int = R.style.Theme_Wallet_AppCompat_BottomSheetDialog
    }
}
