package bindings

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.setting.impl.R
import setting.account.AccountSettingFragment

/**
 * Binding of layout setting_account_fragment: the primary account and the user id rows show the
 * values they copy, and each row calls its handler on the fragment (observed once a lifecycle
 * owner is set).
 */
class SettingAccountBinding private constructor(private val rootView: View) : ViewBinding {

    private val primaryAccount: TextView = rootView.findViewById(R.id.account_primary)!!
    private val userId: TextView = rootView.findViewById(R.id.account_user_id)!!
    private var fragment: AccountSettingFragment? = null

    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            observe()
        }

    fun setFragment(value: AccountSettingFragment) {
        fragment = value
        rootView.findViewById<View>(R.id.account_back)?.setOnClickListener { value.goBack() }
        primaryAccount.setOnClickListener { value.copyPrimaryAccount() }
        userId.setOnClickListener { value.copyUserId() }
        rootView.findViewById<View>(R.id.account_delete)?.setOnClickListener { value.onDeleteClick() }
        observe()
    }

    override fun getRoot(): View = rootView

    private fun observe() {
        val owner = lifecycleOwner ?: return
        val viewModel = fragment?.viewModel ?: return
        viewModel.getPhone().observe(owner) { primaryAccount.text = it.orEmpty() }
        viewModel.getNickname().observe(owner) { userId.text = it.orEmpty() }
    }

    companion object {
        fun bind(view: View) = SettingAccountBinding(view)
    }
}
