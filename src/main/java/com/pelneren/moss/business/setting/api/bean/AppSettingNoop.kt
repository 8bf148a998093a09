/*
 * Supplies an AppSetting in which every value is a fallback: the annotated members simply return
 * AppSetting's own implementation through super, and the rest return fixed empty strings, empty
 * lists or newly built objects. Each pass-through member carries a ConfigItem key, sometimes
 * with a typed default, and object or list values also name a ConfigProvider class. The class
 * holds no fields, and update discards whatever JSON it is given, so nothing read from an instance
 * ever changes after construction.
 */
package com.pelneren.moss.business.setting.api.bean

import appconfig.ApmConfig
import appconfig.DiscordConfig
import appconfig.LoogConfig
import settingbean.AppealOption
import settingbean.FeedbackIssue
import settingbean.GenerationEntry
import settingbean.SocialMedia
import settingbean.VersionIntroBean
import settingbean.WatermarkRemovalRules
import motion.CreateFreeMotionItem
import motion.CreateMotionTemplateItem
import app.setting.provider.AppealOptionsProvider
import app.setting.provider.DefaultUiStateProvider
import app.setting.provider.DefaultUpgradeStateProvider
import app.setting.provider.EmptyFeatureListProvider
import app.setting.provider.EmptyHistoryListProvider
import app.setting.provider.EmptyStringListProvider
import app.setting.provider.EmptyStringListProvider2
import app.setting.provider.FeedbackIssuesProvider
import app.setting.provider.IdTextItem
import app.setting.provider.ModeListProvider
import app.setting.provider.WatermarkNoticeProvider
import banner.model.BannerBean
import network.manager.HttpDns
import org.json.JSONObject
import setting.ConfigItem
import setting.ConfigProvider
import template.TemplateCategory

/**
 * 默认的 AppSetting
 *
 * @property apiUrl 域名
 * @property watermarkRemovalRules 水印规则
 * @property privacyPolicyUrl 隐私条款 url
 * @property contactEmail 联系邮箱
 */
class AppSettingNoop : AppSetting {
    /**
     * Returns AppSetting's own implementation; the annotation only pairs the member with its key
     * and a string default.
     */
    @ConfigItem(key = "endPointUpdateUrl", defaultString = "true")
    override fun endPointUpdateUrl(): String = super.endPointUpdateUrl()

    @ConfigProvider(provider = DefaultUpgradeStateProvider::class)
    @ConfigItem(key = "looog_config")
    override fun geLooogConfig(): LoogConfig = super.geLooogConfig()

    @get:ConfigItem(key = "apiURL")
    override val apiUrl: String
        get() = super.apiUrl

    /**
     * Object-valued members get no typed default in ConfigItem; the ConfigProvider class is
     * the only fallback source named for them.
     */
    @get:ConfigProvider(provider = DefaultUiStateProvider::class)
    @get:ConfigItem(key = "apm_config")
    override val apmConfig: ApmConfig
        get() = super.apmConfig

    @get:ConfigProvider(provider = AppealOptionsProvider::class)
    @get:ConfigItem(key = "appealOptions")
    override val appealOptionItems: List<AppealOption>
        get() = super.appealOptionItems

    @get:ConfigProvider(provider = EmptyStringListProvider::class)
    @get:ConfigItem(key = "asgard_white_list")
    override val asgardWhiteList: List<String>
        get() = super.asgardWhiteList

    /**
     * Carries no annotation, so no key ties it to remote settings, and it always returns an empty
     * list.
     */
    override val checkClzList: List<String>
        get() = emptyList()

    /**
     * Always an empty string, whatever remote settings hold.
     */
    override val contactEmail: String
        get() = ""

    override val createFreeMotionList: List<CreateFreeMotionItem>
        get() = emptyList()

    override val createMotionTemplateList: List<CreateMotionTemplateItem>
        get() = emptyList()

    @get:ConfigItem(key = "create_setting_tab_enable", defaultBoolean = false)
    override val createSettingTabEnable: Boolean
        get() = super.createSettingTabEnable

    /**
     * A new DiscordConfig is constructed on every read, so two reads never return the same
     * instance.
     */
    override val discordConfig: DiscordConfig
        get() = DiscordConfig()

    @get:ConfigItem(key = "enableGetOldCombo", defaultBoolean = false)
    override val enableGetOldCombo: Boolean
        get() = super.enableGetOldCombo

    @get:ConfigProvider(provider = FeedbackIssuesProvider::class)
    @get:ConfigItem(key = "feed_issue_items1")
    override val feedbackIssuesBean: FeedbackIssue
        get() = super.feedbackIssuesBean

    @get:ConfigProvider(provider = ModeListProvider::class)
    @get:ConfigItem(key = "feedbackOptions1")
    override val feedbackOptions: List<IdTextItem>
        get() = super.feedbackOptions

    @get:ConfigProvider(provider = EmptyStringListProvider2::class)
    @get:ConfigItem(key = "forceUseAssets")
    override val forceUseAssetsBundleList: List<String>
        get() = super.forceUseAssetsBundleList

    /**
     * Integer default recorded for this key; the value itself still comes from AppSetting's
     * implementation.
     */
    @get:ConfigItem(key = "free_trial_3_days_credits", defaultInt = 300)
    override val freeTrial3DaysCredits: Int
        get() = super.freeTrial3DaysCredits

    @get:ConfigProvider(provider = EmptyFeatureListProvider::class)
    @get:ConfigItem(key = "generationEntriesWithNewModelV2")
    override val generationEntriesWithNewModelV2: List<GenerationEntry>
        get() = super.generationEntriesWithNewModelV2

    @get:ConfigProvider(provider = EmptyHistoryListProvider::class)
    @get:ConfigItem(key = "homeBanners")
    override val homeBannerList: List<BannerBean>
        get() = super.homeBannerList

    /**
     * Like discordConfig, builds a fresh HttpDns on every read and links to no key.
     */
    override val httpDnsConfig: HttpDns
        get() = HttpDns()

    @get:ConfigItem(key = "enable_log_retrieve", defaultBoolean = true)
    override val logRetrieveEnable: Boolean
        get() = super.logRetrieveEnable

    /**
     * Uses defaultDouble, the only double-typed default in this class.
     */
    @get:ConfigItem(key = "network_perf_sample_rate", defaultDouble = 1.0)
    override val networkPerfSampleRate: Double
        get() = super.networkPerfSampleRate

    @get:ConfigItem(key = "paymentAgreementURL")
    override val paymentAgreementURL: String
        get() = super.paymentAgreementURL

    @get:ConfigItem(key = "personalInfoURL")
    override val personalInfoUrl: String
        get() = super.personalInfoUrl

    /**
     * Unannotated like contactEmail, so it always yields an empty string.
     */
    override val privacyPolicyUrl: String
        get() = ""

    @get:ConfigItem(key = "purchaseTimeoutValue", defaultInt = 60)
    override val purchaseTimeoutValue: Int
        get() = super.purchaseTimeoutValue

    @get:ConfigItem(key = "reportPhoneNumber", defaultString = "10000000000")
    override val reportPhoneNumber: String
        get() = super.reportPhoneNumber

    override val serverVersion: String
        get() = ""

    @get:ConfigItem(key = "sharePathPrefix", defaultString = "/generate/ai-video")
    override val sharePathPrefix: String
        get() = super.sharePathPrefix

    /**
     * Always empty, independent of any remote JSON.
     */
    override val socialMediaConfig: List<SocialMedia>
        get() = emptyList()

    @get:ConfigItem(key = "subscribeFrequencyControl", defaultInt = 2)
    override val subscribeFrequencyControl: Int
        get() = super.subscribeFrequencyControl

    override val templateCategoryList: List<TemplateCategory>
        get() = emptyList()

    @get:ConfigItem(key = "aThirdPartInfoURL")
    override val thirdPartInfoUrl: String
        get() = super.thirdPartInfoUrl

    @get:ConfigItem(key = "tutorialURL")
    override val tutorialUrl: String
        get() = super.tutorialUrl

    override val userAgreementURL: String
        get() = ""

    /**
     * The only member marked nullable, matching its VersionIntroBean? return type; every other
     * member here is non-null.
     */
    @get:ConfigItem(key = "newFeatureIntroduction", nullable = true)
    override val selriVexBean: VersionIntroBean?
        get() = super.selriVexBean

    /**
     * Creates a WatermarkNoticeProvider and calls provide on each read, rather than naming the
     * provider in an annotation as the other provider-backed members do.
     */
    override val watermarkRemovalRules: WatermarkRemovalRules
        get() = WatermarkNoticeProvider().provide()

    /**
     * Boolean default true recorded alongside the key, with the value taken from AppSetting's
     * implementation.
     */
    @ConfigItem(key = "templateEnabled", defaultBoolean = true)
    override fun templateEnabled(): Boolean = super.templateEnabled()

    /**
     * Empty body: remoteSettings is never read, so calling update changes no value this class
     * returns.
     */
    override fun update(remoteSettings: JSONObject) { }
}
