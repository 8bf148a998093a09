/*
 * Declares the app's remote settings in the common_config group as one interface. Each member
 * names its config entry through a @ConfigItem key, and some also name a @ConfigProvider class.
 * Members with a body carry an in-code value, while members without one are abstract and are left
 * to the implementing side. A member's key often differs from its name: apmConfig uses
 * "apm_config", feedbackOptions uses "feedbackOptions1", and thirdPartInfoUrl uses
 * "aThirdPartInfoURL". Renaming a member therefore leaves its entry unchanged, but editing the key
 * string points the member at a different entry.
 */
package com.pelneren.moss.business.setting.api.bean

import appconfig.ApmConfig
import appconfig.DiscordConfig
import appconfig.LoogConfig
import motion.CreateFreeMotionItem
import motion.CreateMotionTemplateItem
import banner.model.BannerBean
import com.weaver.app.ultron.core.setting.IUltronSetting
import network.manager.HttpDns
import setting.ConfigGroup
import setting.ConfigItem
import setting.ConfigProvider
import app.setting.provider.AppealOptionsProvider
import app.setting.provider.DefaultDialogStateProvider
import app.setting.provider.DefaultUiStateProvider
import app.setting.provider.DefaultUpgradeStateProvider
import app.setting.provider.EmptyAssetListProvider
import app.setting.provider.EmptyFeatureListProvider
import app.setting.provider.EmptyHistoryListProvider
import app.setting.provider.EmptyStringListProvider
import app.setting.provider.EmptyStringListProvider2
import app.setting.provider.FeedbackIssuesProvider
import app.setting.provider.HttpDnsProvider
import app.setting.provider.IdTextItem
import app.setting.provider.ModeListProvider
import app.setting.provider.MotionFreeProvider
import app.setting.provider.MotionTemplateProvider
import app.setting.provider.OnlineDialogListProvider
import app.setting.provider.SocialMediaProvider
import app.setting.provider.WatermarkNoticeProvider
import settingbean.AppealOption
import settingbean.FeedbackIssue
import settingbean.GenerationEntry
import settingbean.SocialMedia
import settingbean.VersionIntroBean
import settingbean.WatermarkRemovalRules
import template.TemplateCategory

/**
 * The app's remote settings (common_config). A member with a body has that default; the others get
 * theirs from their @ConfigProvider or @ConfigItem while the server sends none.
 */
@ConfigGroup(category = "common_config", name = "_AppSetting")
interface AppSetting : IUltronSetting {
    /**
     * 是否启用模板
     */
    @ConfigItem(key = "templateEnabled", defaultBoolean = true)
    fun templateEnabled(): Boolean {
        // The body's true agrees with defaultBoolean = true on the annotation. Change the two
        // together so the in-code value and the annotation default stay the same.
        return true
    }

    /** Whether the asset grid shows its notice (the upgrade tip) above the first date. */
    @ConfigItem(key = "assetNoticeEnabled", defaultBoolean = false)
    fun assetNoticeEnabled(): Boolean = false

    /**
     * 是否启用服务器端更新URL
     */
    @ConfigItem(key = "endPointUpdateUrl", defaultString = "true")
    fun endPointUpdateUrl(): String {
        return ""
    }

    /**
     * looog的配置信息
     */
    @ConfigItem(key = "looog_config")
    @ConfigProvider(provider = DefaultUpgradeStateProvider::class)
    fun geLooogConfig(): LoogConfig {
        // Each call builds a new LoogConfig, so callers never share one instance through this
        // body.
        return LoogConfig()
    }

    /**
     * 后台 URL
     */
    @get:ConfigItem(key = "apiURL")
    val apiUrl: String
        get() = ""

    /**
     * 是否开启了日志检索功能
     */
    @get:ConfigItem(key = "enable_log_retrieve", defaultBoolean = true)
    val logRetrieveEnable: Boolean
        get() {
            // Agrees with defaultBoolean = true, so both defaults leave log retrieval on.
            return true
        }

    /**
     * apm性能采集相关配置
     */
    @get:ConfigProvider(provider = DefaultUiStateProvider::class)
    @get:ConfigItem(key = "apm_config")
    val apmConfig: ApmConfig
        get() = ApmConfig()

    /**
     * 申诉选项配置列表
     */
    @get:ConfigProvider(provider = AppealOptionsProvider::class)
    @get:ConfigItem(key = "appealOptions")
    val appealOptionItems: List<AppealOption>
        get() {
            // Returns an empty read-only list rather than null, so callers can iterate the appeal
            // options without a null check.
            return emptyList()
        }

    /**
     * asgard分组包白名单列表
     */
    @get:ConfigItem(key = "asgard_white_list")
    @get:ConfigProvider(provider = EmptyStringListProvider::class)
    val asgardWhiteList: List<String>
        get() {
            // Builds a new ArrayList on each call but exposes it only as List, so callers see it
            // as read-only.
            return ArrayList()
        }

    /**
     * 需要检查的类名列表
     */
    @get:ConfigProvider(provider = OnlineDialogListProvider::class)
    @get:ConfigItem(key = "check_clz_list")
    val checkClzList: List<String>

    /**
     * 联系客服接口的邮箱
     */
    @get:ConfigItem(key = "contactEmail", defaultString = "contact@app.example")
    val contactEmail: String

    /**
     * 创作 - 免费动作列表
     */
    @get:ConfigItem(key = "createFreeMotion1")
    @get:ConfigProvider(provider = MotionFreeProvider::class)
    val createFreeMotionList: List<CreateFreeMotionItem>

    /**
     * 创作 - 动作模板列表
     */
    @get:ConfigItem(key = "createMotionTemplate1")
    @get:ConfigProvider(provider = MotionTemplateProvider::class)
    val createMotionTemplateList: List<CreateMotionTemplateItem>

    /**
     * 创作设置标签页是否开启
     */
    @get:ConfigItem(key = "create_setting_tab_enable", defaultBoolean = false)
    val createSettingTabEnable: Boolean
        get() {
            // Agrees with defaultBoolean = false, so both defaults keep the create-setting tab
            // closed.
            return false
        }

    /**
     * DiscordConfig配置
     */
    @get:ConfigItem(key = "discordConfig")
    @get:ConfigProvider(provider = DefaultDialogStateProvider::class)
    val discordConfig: DiscordConfig

    /**
     * 历史combo的入口是否开放
     */
    @get:ConfigItem(key = "enableGetOldCombo", defaultBoolean = false)
    val enableGetOldCombo: Boolean
        get() {
            // Agrees with defaultBoolean = false, so both defaults keep the old-combo entry
            // closed.
            return false
        }

    /**
     * 反馈issue
     */
    @get:ConfigItem(key = "feed_issue_items1")
    @get:ConfigProvider(provider = FeedbackIssuesProvider::class)
    val feedbackIssuesBean: FeedbackIssue
        get() = FeedbackIssue()

    /**
     * 反馈选项配置列表
     */
    @get:ConfigItem(key = "feedbackOptions1")
    @get:ConfigProvider(provider = ModeListProvider::class)
    val feedbackOptions: List<IdTextItem>
        get() {
            // An empty list means this body supplies no IdTextItem feedback options at all.
            return emptyList()
        }

    /**
     * 强制使用内置资源的bundle列表
     */
    @get:ConfigProvider(provider = EmptyStringListProvider2::class)
    @get:ConfigItem(key = "forceUseAssets")
    val forceUseAssetsBundleList: List<String>
        get() {
            // Empty, so by this body no bundle is forced to use the built-in assets.
            return emptyList()
        }

    /**
     * 试用3天奖励的算力值
     */
    @get:ConfigItem(key = "free_trial_3_days_credits", defaultInt = 300)
    val freeTrial3DaysCredits: Int
        get() {
            // Matches defaultInt = 300. As with the other numeric settings, the body and the
            // annotation should change together.
            return 300
        }

    /**
     * 功能页：入口列表（包括新AI工具入口等）
     */
    @get:ConfigItem(key = "generationEntriesWithNewModelV2")
    @get:ConfigProvider(provider = EmptyFeatureListProvider::class)
    val generationEntriesWithNewModelV2: List<GenerationEntry>
        get() {
            // A new empty ArrayList on each call, so the feature page gets no generation entries
            // from this body.
            return ArrayList()
        }

    /**
     * 首页Banner列表
     */
    @get:ConfigItem(key = "homeBanners")
    @get:ConfigProvider(provider = EmptyHistoryListProvider::class)
    val homeBannerList: List<BannerBean>
        get() {
            // Empty, so this body lists no home banners.
            return emptyList()
        }

    /**
     * 首页模板分类列表
     */
    @get:ConfigItem(key = "homeTemplateCategoryList")
    @get:ConfigProvider(provider = EmptyAssetListProvider::class)
    val templateCategoryList: List<TemplateCategory>

    /**
     * HttpDns配置
     */
    @get:ConfigItem(key = "app_httpdns_config")
    @get:ConfigProvider(provider = HttpDnsProvider::class)
    val httpDnsConfig: HttpDns
        get() = HttpDns()

    /**
     * 支付协议的页面URL
     */
    @get:ConfigItem(key = "paymentAgreementURL")
    val paymentAgreementURL: String
        get() = ""

    /**
     * 个人信息收集清单的页面URL
     */
    @get:ConfigItem(key = "personalInfoURL")
    val personalInfoUrl: String
        get() = ""

    /**
     * 隐私政策的页面URL
     */
    @get:ConfigItem(key = "privacyPolicyURL")
    val privacyPolicyUrl: String

    /**
     * 购买超时时间
     */
    @get:ConfigItem(key = "purchaseTimeoutValue", defaultInt = 60)
    val purchaseTimeoutValue: Int
        get() {
            // Matches defaultInt = 60, keeping the body and the annotation default in step.
            return 60
        }

    /**
     * 接口：请求时候的网络性能采样率
     */
    @get:ConfigItem(key = "network_perf_sample_rate", defaultDouble = 1.0)
    val networkPerfSampleRate: Double
        get() {
            // Matches defaultDouble = 1.0, so both defaults give the same network performance
            // sample rate.
            return 1.0
        }

    /**
     * 举报所需的电话号码
     */
    @get:ConfigItem(key = "reportPhoneNumber", defaultString = "10000000000")
    val reportPhoneNumber: String
        get() {
            // The same number string as defaultString. Because it is held as a String, its digits
            // are kept exactly as written.
            return "10000000000"
        }

    /**
     * 服务端版本号
     */
    @get:ConfigItem(key = "server_version", defaultString = "")
    val serverVersion: String

    /**
     * 用户分享作品链接到外部时，用来拼接作品内容外部可见的H5页的路径前缀。
     */
    @get:ConfigItem(key = "sharePathPrefix", defaultString = "/generate/ai-video")
    val sharePathPrefix: String
        get() = "/generate/ai-video"

    /**
     * 社交媒体列表
     */
    @get:ConfigItem(key = "social_media_list")
    @get:ConfigProvider(provider = SocialMediaProvider::class)
    val socialMediaConfig: List<SocialMedia>

    /**
     * 控制订阅弹窗的频率
     */
    @get:ConfigItem(key = "subscribeFrequencyControl", defaultInt = 2)
    val subscribeFrequencyControl: Int
        get() {
            // Matches defaultInt = 2 on the annotation.
            return 2
        }

    /**
     * 第三方信息的页面URL
     */
    @get:ConfigItem(key = "aThirdPartInfoURL")
    val thirdPartInfoUrl: String
        get() = ""

    /**
     * 用户教程URL
     */
    @get:ConfigItem(key = "tutorialURL")
    val tutorialUrl: String
        get() = ""

    /**
     * 服务协议URL
     */
    @get:ConfigItem(key = "userAgreementURL")
    val userAgreementURL: String

    /**
     * 新功能介绍
     */
    @get:ConfigItem(key = "newFeatureIntroduction", nullable = true)
    val selriVexBean: VersionIntroBean?
        get() {
            // Null is possible only because the key is marked nullable = true and the type is
            // VersionIntroBean?. Callers must therefore handle a missing feature introduction.
            return null
        }

    /**
     * 水印去除规则
     */
    @get:ConfigItem(key = "watermark_removal_rules")
    @get:ConfigProvider(provider = WatermarkNoticeProvider::class)
    val watermarkRemovalRules: WatermarkRemovalRules
}
