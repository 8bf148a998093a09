/*
 * Bottom-sheet dialog that asks the user to confirm a plan change described by the PlanChangeArgs
 * passed in the fragment arguments. show() stores the confirm callback on the instance and puts
 * the args in the bundle. The binding receives the fragment itself, and each lazy text property is
 * built from params the first time it is read. Confirming runs the callback and then dismisses,
 * while dismissDialog only dismisses.
 */
package wallet.subscription.ui

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.wallet.impl.WalletResources
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.dismissSafely
import databinding.SubscribeUpgradeBinding
import formatter.getDateFormat
import formatter.trimTrailingZeros
import java.util.Locale
import ui.dialog.BaseBottomSheetDialogFragment

class SubscribeUpgradeDialogFragment : BaseBottomSheetDialogFragment() {
    companion object {
        const val PARAMS_KEY = "SUB_DIALOG_PARAMS"
        fun show(
            fragmentManager: FragmentManager,
            params: PlanChangeArgs,
            onClick: () -> Unit,
        ) {
            val dialog = SubscribeUpgradeDialogFragment()
            dialog.onConfirm = onClick
            val bundle = bundleOf(PARAMS_KEY to params)
            dialog.arguments = bundle

            dialog.show(fragmentManager, "SubscribeUpgradeDialogFragment")
        }
    }

    override fun getTheme() = WalletResources.Styles.SubscribeUpgradeDialogTheme

    override val draggable get() = clicked

    private var clicked = false

    var onConfirm: () -> Unit = {}

    val params by lazy {
        readParams()
    }

    val title by lazy {
        buildDateText()
    }

    val planName by lazy {
        buildPlanText()
    }

    val bonusAmount by lazy {
        computeBonusText()
    }

    val renewalDate by lazy {
        buildRenewalText()
    }

    val deductAmount by lazy {
        computeDeductText()
    }

    val priceParts by lazy {
        buildPriceParts()
    }

    override val layoutResId: Int get() {
        return WalletResources.Layouts.dialog_subscribe_upgrade
    }

    override fun createBinding(view: View): ViewBinding {
        return SubscribeUpgradeBinding.bind(view).also {
            // Setting the lifecycle owner and passing the fragment gives the layout's binding
            // expressions access to this fragment's properties and methods.
            it.lifecycleOwner = viewLifecycleOwner
            it.setFragment(this)
            dialog?.window?.setNavigationBarColor(
                ColorUtils.getColor(
                    this,
                    WalletResources.Colors.dialog_navigation_bar
                )
            )
        }
    }

    val showsHeader = true
    override val expandOnOpen: Boolean
        get() = dismissOnBack
    private val dismissOnBack: Boolean = true

    /**
     * Returns null when no arguments were set.
     */
    fun readParams(): PlanChangeArgs? = arguments?.getParcelable(PARAMS_KEY)

    fun buildPlanText(): String {
        return "${ColorUtils.getString(WalletResources.Strings.subscribe_upgrade_current_plan)} ${params?.fromPlanTitle}"
    }

    fun buildDateText(): String {
        val currentTime = System.currentTimeMillis()
        // The effective date shown is the device's current time, formatted when the title is first
        // read.
        return ColorUtils.getString(WalletResources.Strings.subscribe_upgrade_effective_date, getDateFormat().format(currentTime))
    }

    fun computeBonusText(): String {
        // Amounts are in hundredths: a bonus of 250 becomes 2.5, whose text is trimmed of trailing
        // zeros and prefixed with "+"; a missing bonus counts as 0.
        return "+${(params?.toPlan?.bonus?.toFloat() ?: 0f).div(100).toString().trimTrailingZeros()}"
    }

    fun buildRenewalText(): String {
        return "${ColorUtils.getString(WalletResources.Strings.subscribe_upgrade_new_plan)} ${params?.toPlan?.name}"
    }

    fun computeDeductText(): String {
        // Same scaling as the bonus, but prefixed with "-" for the amount deducted.
        return "-${(params?.toPlan?.deduction?.toFloat() ?: 0f).div(100).toString().trimTrailingZeros()}"
    }

    // Currency symbol, integer part and fractional part of the price
    fun buildPriceParts(): List<String> {
        // Locale.US keeps the decimal separator a dot, which the split below relies on; a price of
        // 1999 gives "19.99", which splits into "19" and ".99".
        val price = String.format(Locale.US, "%.2f", (params?.toPlan?.price?.toFloat() ?: 0f).div(100))
        // Falls back to the yuan sign when the plan has no currency symbol.
        val currency = params?.toPlan?.currencySymbol ?: "￥"
        return listOf(currency, price.substringBefore("."), "." + price.substringAfter("."))
    }

    fun confirm() {
        // The callback runs before the dialog is dismissed.
        onConfirm()
        this@SubscribeUpgradeDialogFragment.dismissSafely()
    }

    fun dismissDialog() {
        this@SubscribeUpgradeDialogFragment.dismissSafely()
    }
}
