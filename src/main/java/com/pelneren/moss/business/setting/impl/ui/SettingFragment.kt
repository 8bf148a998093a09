/*
 * Shows the settings screen. Data binding calls the public click handlers, and each one records an
 * analytics event before opening another screen, a service or the logout flow. createBinding does
 * the wiring once the view exists: it registers an account listener that logs the user out on any
 * account logout, and it builds the social media rows from the app settings. SettingViewModel
 * holds the settings service's own floating info bar LiveData, so the switch writes into the same
 * value the layout reads.
 */
package com.pelneren.moss.business.setting.impl.ui

import app.account.AccountManager
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.viewbinding.ViewBinding
import account.event.LogoutFrom
import app.paging.BaseFragment
import app.paging.BaseViewModel
import service.get
import com.pelneren.moss.business.setting.impl.R
import com.pelneren.moss.business.setting.impl.ui.feedback.SettingFeedbackActivity
import com.pelneren.moss.common.util.copyToClipboard
import com.pelneren.moss.common.util.isNotNullOrEmpty
import com.pelneren.moss.common.util.loadImage
import com.pelneren.moss.common.util.logout
import com.pelneren.moss.common.util.showToast
import databinding.BottomActionBinding
import databinding.FragmentSettingBinding
import debug.DebugConfig
import ui.dialog.MultiSelectionsPanelFragment
import app.analytics.Event
import fragment.params.FragmentEventParams
import feedback.ParcelableInt
import app.ui.ViewModelHost
import app.common.util.runOnceOnDestroy
import account.listener.AccountListener
import event.EventModel
import app.relink2.RelinkHandler
import app.settings.AppSettingService
import settingbean.SocialMedia
import account.model.UserBean

/**
 * 设置页面
 */
class SettingFragment : BaseFragment(), ViewModelHost<EventModel> {

    /** 设置页面 ViewModel。 */
    private val settingViewModel by viewModels<SettingViewModel>()
    /** 事件参数代理。 */
    private val delegate = FragmentEventParams<EventModel>()

    /** 页面布局 ID。 */
    override fun getLayoutId(): Int = R.layout.fragment_setting

    /**
     * 获取 viewBinding
     */
    override val binding: ViewBinding?
        get() = super.binding as? FragmentSettingBinding

    /**
     * Records a page_view event every time the base fragment reports a tick.
     */
    override fun onTick() {
        Event("page_view").trackFragment(this)
    }

    override fun attachFragment(fragment: Fragment) {
        // Runs the delegate's bindTo with this fragment as the receiver. That is what lets
        // getParams and getPageInfo return the delegate's values.
        delegate.attachFragment(fragment)
    }

    override fun eventParams() = delegate.eventParams()

    /**
     * 获取 ViewModel。
     *
     * @return 返回 ViewModel 实例。
     */
    override val viewModel get() = settingViewModel

    /**
     * 绑定布局并初始化页面交互。
     *
     * @param view 页面根布局。
     * @return 返回绑定对象。
     */
    override fun createBinding(view: View): ViewBinding {
        // The layout's bindings call handlers on fragment and read viewModel. The lifecycle owner
        // lets LiveData values refresh the views, so all three must be set before the binding is
        // returned.
        val binding = FragmentSettingBinding.bind(view)
        binding.fragment = this
        binding.viewModel = viewModel
        binding.lifecycleOwner = viewLifecycleOwner
        attachFragment(this)
        val listener = object : AccountListener {
            override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
                logout(this@SettingFragment)
            }
        }
        AccountManager.addListener(listener)
        // This is paired with addListener, so the listener comes off AccountManager when this
        // fragment is destroyed.
        runOnceOnDestroy { AccountManager.removeListener(listener) }
        // 初始化社交媒体入口
        binding.socialMediaContainer.populateSocialMedia()
        // Only changes made while the switch is pressed are tracked and saved. A programmatic
        // change, such as one coming from the bound LiveData, is ignored. Turning the bar on sends
        // clk_type "1" and writes true to agreed; turning it off sends "2" and writes false.
        binding.floatingInfoBar.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                val clickType = if (isChecked) 1 else 2
                Event("floating_info_bar_click", mapOf("clk_type" to clickType.toString())).trackFragment(this@SettingFragment)
                get<AppSettingService>().agreed.value = isChecked
            }
        }
        return binding
    }

    /** 打开调试入口。 */
    fun onDebugClicked() {
        get<DebugConfig>().openDebugPage(context ?: return)
    }

    /** 打开关于页。 */
    fun onAboutClicked() {
        Event("hailuo_about_click").trackFragment(this)
        SettingAboutActivity.start(context)
    }

    /** 打开客户端反馈页。 */
    fun onNoticeClicked() {
        Event("feedback_help_click").trackFragment(this)
        SettingFeedbackActivity.start(context ?: return, ParcelableInt(0))
    }

    /** 打开账号安全页。 */
    fun onAccountSettingItemClicked() {
        Event("account_and_security_click").trackFragment(this)
        SettingAccountActivity.start(context)
    }

    /** 打开 API 申请页。 */
    fun onApplyForApiClicked() {
        Event("apply_for_api_submit_click").trackFragment(this)
        get<AppSettingService>().openApiApplication(context ?: return)
    }

    /** 打开联系邮箱，失败时复制邮箱地址。 */
    fun onContactItemClicked() {
        // The intent uses the mailto scheme and puts the address in EXTRA_EMAIL. If no app accepts
        // it, startActivity throws, and the catch copies the ViewModel's cached address and shows
        // a toast. A null context skips both the launch and the fallback.
        try {
            Event("contact_click").trackFragment(this@SettingFragment)
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.data = Uri.parse("mailto:")
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(get<AppSettingService>().setting.contactEmail))
            context?.startActivity(emailIntent)
        } catch (e: Exception) {
            context?.copyToClipboard(viewModel.contactEmail)
            showToast(R.string.email_copied)
        }
    }

    /** 手动退出登录。 */
    fun onLogoutItemClicked() {
        Event("logout_click").trackFragment(this@SettingFragment)
        // The panel has a single confirm option. Its action tracks clk_type 1 and logs out only
        // when checkLogout reports success. The cancel option tracks clk_type 2.
        val options = mutableListOf<MultiSelectionsPanelFragment.ItemOption>()
        options.add(
            MultiSelectionsPanelFragment.ItemOption(
                content = getString(R.string.logout_confirm),
                textColor = R.color.logout_text,
            ) {
                Event("logout_confirm_click").putString("clk_type", "1").trackFragment(this@SettingFragment)
                AccountManager.checkLogout(LogoutFrom.Manual) { success ->
                    if (success) {
                        logout(this@SettingFragment)
                    }
                }
            }
        )

        // With no host activity the panel is never shown, even though logout_click has already
        // been tracked.
        activity?.let {
            MultiSelectionsPanelFragment.Builder()
                .setOptions(options)
                .setCanDragClose(true)
                .setTitle(getString(R.string.logout_title))
                .setCancelOption(
                    MultiSelectionsPanelFragment.CancelItemOption(
                        content = getString(R.string.logout_cancel),
                        callBack = {
                            Event("logout_confirm_click").putString("clk_type", "2").trackFragment(this@SettingFragment)
                        }
                    )
                ).show(it.supportFragmentManager)
        }
    }

    /**
     * Logs out immediately, with no confirmation panel and no tracking event.
     */
    fun onLogoutPageClicked() {
        logout(this)
    }

    fun onTutorialClicked() {
        Event("tutorial_click").trackFragment(this@SettingFragment)
        get<AppSettingService>().resume(context ?: return)
    }

    /**
     * 获取页面名称。
     *
     * @return 返回页面名称。
     */
    override fun pageName() = "setting_page"

    /**
     * 获取页面埋点信息。
     *
     * @return 返回页面埋点模型。
     */
    override fun eventModel() = delegate.eventModel()

    /**
     * 填充社交媒体链接。
     */
    fun LinearLayout.populateSocialMedia() {
        // Entries missing a name or a URL are dropped. For example, three configured entries where
        // one has an empty url produce two rows.
        val medias = get<AppSettingService>().setting.socialMediaConfig.filter { it.name.isNotNullOrEmpty() && it.url.isNotNullOrEmpty() }
        // When there is nothing to show, the whole container is hidden and any rows already in it
        // are left in place.
        if (medias.isEmpty()) {
            isVisible = false
            return
        }
        // Clearing first keeps repeated calls from adding duplicate rows.
        removeAllViews()
        medias.forEach {
            val binding = BottomActionBinding.inflate(LayoutInflater.from(context))
            binding.media = it
            // A local drawable takes priority over the icon URL. If neither exists, the icon view
            // keeps its inflated state.
            it.iconDrawable?.let { drawable ->
                binding.icon.setImageDrawable(drawable)
            } ?: it.iconUrl?.let { url -> binding.icon.loadImage(url) }
            binding.rootView.setOnClickListener { view ->
                //上报社媒点击
                viewModel.onSocialMediaClick(it, this@SettingFragment)
            }
            // Applies the media binding now, so the row is complete before it is added to the
            // container.
            binding.executePendingBindings()
            addView(
                binding.root, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    /**
     * 设置页面专用 ViewModel。
     */
    class SettingViewModel : BaseViewModel() {

        /** 联系邮箱。 */
        val contactEmail = get<AppSettingService>().setting.contactEmail

        var shownTip: Boolean = false

        /** 悬浮球展示控制。 */
        val floatingInfoBarEnabled: MutableLiveData<Boolean> = get<AppSettingService>().agreed

        /**
         * 处理社交媒体点击事件。
         *
         * @param media 媒体信息。
         * @param fragment 页面实例。
         */
        fun onSocialMediaClick(
            media: SocialMedia,
            fragment: SettingFragment
        ) {
            // Tracks the click with the media's url and name before opening it. A null url stops
            // right after tracking, although populateSocialMedia already filters out such entries.
            Event("social_media_click")
                .putString("url", media.url)
                .putString("name", media.name)
                .trackFragment(fragment)
            // requireContext throws if the fragment is no longer attached when the row is clicked.
            get<RelinkHandler>().open(fragment.requireContext(), media.url ?: return)
        }
    }

}
