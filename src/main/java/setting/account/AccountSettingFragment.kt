/*
 * Shows the account-and-security page. A nested view model maps the shared AccountManager user
 * LiveData into four strings, which it exposes as LiveData getters. The copy actions read the
 * current value of two of those strings and put it on the clipboard. Deleting the account first
 * runs a cancel check on the IO dispatcher. Back on the main thread, it either opens the logoff
 * page through RelinkHandler or shows a confirm-only popup; that popup's click leads to the
 * store's subscriptions page, or pre-initialises the settings service and closes this page.
 */
package setting.account

import app.account.AccountManager
import app.analytics.Event
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import androidx.viewbinding.ViewBinding
import app.paging.BaseFragment
import app.paging.BaseViewModel
import bindings.SettingAccountBinding
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.copyToClipboard
import com.pelneren.moss.common.util.isValid
import coroutine.AppDispatchers
import ui.dialog.ConfirmDialogFragment
import event.EventModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.relink2.RelinkHandler
import service.ServiceLocator
import network.result.ApiResult
import network.result.isSuccess
import setting.repository.SettingRepository
import app.settings.AppSettingService
import status.StatusCode
import fragment.params.FragmentEventParams
import app.ui.ViewModelHost
import account.model.UserBean

class AccountSettingFragment : BaseFragment(), ViewModelHost<EventModel> by FragmentEventParams<EventModel>() {

    /**
     * Each field is derived from AccountManager.beanLiveData, so it updates whenever the user bean
     * changes and becomes null when the bean is null.
     */
    class AccountViewModel : BaseViewModel() {

        private val userId = AccountManager.beanLiveData.map { userIdOf(it) }

        /**
         * Carries the bean's email value.
         */
        private val nickname = AccountManager.beanLiveData.map { nicknameOf(it) }

        /**
         * Carries the bean's realUserId, which copyPrimaryAccount copies.
         */
        private val phone = AccountManager.beanLiveData.map { phoneOf(it) }

        private val accountName = AccountManager.beanLiveData.map { accountNameOf(it) }

        private fun userIdOf(user: UserBean?): String? {
            return user?.userId
        }

        private fun nicknameOf(user: UserBean?): String? {
            return user?.email
        }

        private fun phoneOf(user: UserBean?): String? {
            return user?.realUserId
        }

        // Prefers a valid avatar URL, otherwise the avatar info's large image
        private fun accountNameOf(user: UserBean?): String? {
            var result: String? = null
            var avatarUrl = user?.avatar
            // An avatar that fails isValid is discarded: a user with an invalid avatar but with
            // avatarInfo gets the large URL, and a user with neither gets null.
            if (avatarUrl != null && !avatarUrl.isValid()) {
                avatarUrl = null
            }
            if (avatarUrl != null) {
                return avatarUrl
            }
            if (user != null) {
                result = user.avatarInfo?.getLargeUrl()
            }
            return result
        }

        internal fun avatarUrlOf(user: UserBean?): String? {
            return user?.phone
        }

        fun getNickname(): LiveData<String?> {
            return this.nickname
        }

        fun getAccountName(): LiveData<String?> {
            return this.accountName
        }

        fun getPhone(): LiveData<String?> {
            return this.phone
        }

        fun getUserId(): LiveData<String?> {
            return this.userId
        }
    }

    override fun getLayoutId(): Int = R.layout.setting_account_fragment

    override val viewModel: AccountViewModel by viewModels()

    override val pageName: String = "account_and_security_page"

    /**
     * Binding the view lifecycle owner makes the LiveData-driven values stop updating once the
     * view is destroyed; the binding also receives this fragment, and attachFragment(this) runs on
     * each binding creation.
     */
    override fun createBinding(view: View): ViewBinding {
        val bind = SettingAccountBinding.bind(view)
        bind.lifecycleOwner = viewLifecycleOwner
        bind.setFragment(this)
        attachFragment(this)
        return bind
    }

    fun goBack() {
        FragmentUtils.finish(this)
    }

    /**
     * A null value returns before the toast, while a null context skips copying but still shows
     * the success toast.
     */
    fun copyPrimaryAccount() {
        val context = this.context
        if (context != null) {
            val text = viewModel.getPhone().value ?: return
            context.copyToClipboard(text)
        }
        ColorUtils.showToast(R.string.copy_success)
    }

    /**
     * Copies the email held by getNickname, with the same null handling as copyPrimaryAccount.
     */
    fun copyUserId() {
        val context = this.context
        if (context != null) {
            val text = viewModel.getNickname().value ?: return
            context.copyToClipboard(text)
        }
        ColorUtils.showToast(R.string.copy_success)
    }

    fun onDeleteClick() {
        Event("delete_account_click").trackFragment(this)
        // The check runs on the IO dispatcher; its result is handled on the main dispatcher
        // because it opens pages and dialogs.
        lifecycleScope.launch(AppDispatchers.io()) {
            val fetchCancelCheck = SettingRepository.fetchCancelCheck()
            withContext(AppDispatchers.main()) {
                if (fetchCancelCheck.isSuccess()) {
                    ServiceLocator.get(RelinkHandler::class.java).open(getHostContext(), buildLogoffUrl())
                } else {
                    showCancelPopup(fetchCancelCheck)
                }
            }
        }
    }

    private fun buildLogoffUrl(): String {
        return Uri.Builder().scheme("sampleapp").authority("bizH5").appendQueryParameter("bundleName", "videoApp_android").appendQueryParameter("entryPath", "logoff.html").appendQueryParameter("pageImmersive", "1").appendQueryParameter("activityAnim", "slide_right").build().toString()
    }

    /**
     * The failed result is captured and handed unchanged to onCancelPopupResult when the only
     * button is clicked.
     */
    private fun showCancelPopup(apiResult: ApiResult<Any>) {
        Event("cancel_before_delete_popup_view").trackFragment(this)
        ConfirmDialogFragment.show(childFragmentManager, ColorUtils.getString(R.string.cancel_before_delete_title), ColorUtils.getString(R.string.cancel_before_delete_content), ConfirmDialogFragment.confirmOnly(ColorUtils.getString(R.string.cancel_before_delete_confirm)), onClick = { onCancelPopupResult(apiResult) })
    }

    // A running subscription blocks deletion, so the user is sent to the store's subscription page
    private fun onCancelPopupResult(apiResult: ApiResult<Any>) {
        ColorUtils.runOnMainThread {
            Event("cancel_before_delete_popup_click").trackFragment(this)
            // A null error gives a null code, which takes the preInit-and-finish path rather than
            // the subscriptions page.
            val code = apiResult.error?.code
            val cancelCode = StatusCode.CHARGE_CAN_NOT_DELETE_UTIL_CANCEL.code
            if (code != null && code == cancelCode) {
                val intent = Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions"))
                context?.startActivity(intent)
                return@runOnMainThread
            }
            ServiceLocator.get(AppSettingService::class.java).preInit(context)
            FragmentUtils.finish(this)
        }
    }
}
