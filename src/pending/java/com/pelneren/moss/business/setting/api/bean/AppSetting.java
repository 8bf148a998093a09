package com.pelneren.moss.business.setting.api.bean;

import config.ApmConfig;
import config.DiscordConfig;
import config.LoogConfig;

import motion.CreateFreeMotionItem;
import motion.CreateMotionTemplateItem;

import banner.model.BannerBean;

import com.weaver.app.ultron.core.setting.IUltronSetting;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import network.manager.HttpDns;

import org.jetbrains.annotations.NotNull;

import annotation.Nullable;

import setting.ConfigGroup;
import setting.ConfigItem;
import setting.ConfigProvider;

import app.setting.provider.AppealOptionsProvider;
import app.setting.provider.DefaultDialogStateProvider;
import app.setting.provider.DefaultUiStateProvider;
import app.setting.provider.DefaultUpgradeStateProvider;
import app.setting.provider.EmptyAssetListProvider;
import app.setting.provider.EmptyFeatureListProvider;
import app.setting.provider.EmptyHistoryListProvider;
import app.setting.provider.EmptyStringListProvider;
import app.setting.provider.EmptyStringListProvider2;
import app.setting.provider.FeedbackIssuesProvider;
import app.setting.provider.HttpDnsProvider;
import app.setting.provider.IdTextItem;
import app.setting.provider.ModeListProvider;
import app.setting.provider.MotionFreeProvider;
import app.setting.provider.MotionTemplateProvider;
import app.setting.provider.OnlineDialogListProvider;
import app.setting.provider.SocialMediaProvider;
import app.setting.provider.WatermarkNoticeProvider;

import bean.AppealOption;
import bean.FeedbackIssue;
import bean.GenerationEntry;
import bean.SocialMedia;
import bean.VersionIntroBean;
import bean.WatermarkRemovalRules;

import template.TemplateCategory;

@ConfigGroup(category = "common_config", name = "_AppSetting")
public interface AppSetting extends IUltronSetting {

    /**
     * 是否启用模板
     */
    @ConfigItem(key = "templateEnabled", defaultBoolean = true)
    boolean templateEnabled();

    /**
     * 是否启用服务器端更新URL
     */
    @ConfigItem(key = "endPointUpdateUrl", defaultString = "true")
    @NotNull
    String endPointUpdateUrl();

    /**
     * looog的配置信息
     */
    @NotNull
    @ConfigItem(key = "looog_config")
    @ConfigProvider(provider = DefaultUpgradeStateProvider.class)
    LoogConfig geLooogConfig();

    /**
     * 后台 URL
     */
    @NotNull
    @ConfigItem(key = "apiURL")
    String getApiUrl();

    /**
     * 是否开启了日志检索功能
     */
    @ConfigItem(key = "enable_log_retrieve", defaultBoolean = true)
    boolean getLogRetrieveEnable();

    /**
     * apm性能采集相关配置
     */
    @ConfigProvider(provider = DefaultUiStateProvider.class)
    @ConfigItem(key = "apm_config")
    @NotNull
    ApmConfig getApmConfig();

    /**
     * 申诉选项配置列表
     */
    @ConfigProvider(provider = AppealOptionsProvider.class)
    @ConfigItem(key = "appealOptions")
    @NotNull
    List<AppealOption> getAppealOptionItems();

    /**
     * asgard分组包白名单列表
     */
    @NotNull
    @ConfigItem(key = "asgard_white_list")
    @ConfigProvider(provider = EmptyStringListProvider.class)
    List<String> getAsgardWhiteList();

    /**
     * 需要检查的类名列表
     */
    @NotNull
    @ConfigProvider(provider = OnlineDialogListProvider.class)
    @ConfigItem(key = "check_clz_list")
    List<String> getCheckClzList();

    /**
     * 联系客服接口的邮箱
     */
    @NotNull
    @ConfigItem(key = "contactEmail", defaultString = "contact@app.example")
    String getContactEmail();

    /**
     * 创作 - 免费动作列表
     */
    @NotNull
    @ConfigItem(key = "createFreeMotion1")
    @ConfigProvider(provider = MotionFreeProvider.class)
    List<CreateFreeMotionItem> getCreateFreeMotionList();

    /**
     * 创作 - 动作模板列表
     */
    @NotNull
    @ConfigItem(key = "createMotionTemplate1")
    @ConfigProvider(provider = MotionTemplateProvider.class)
    List<CreateMotionTemplateItem> getCreateMotionTemplateList();

    /**
     * 创作设置标签页是否开启
     */
    @ConfigItem(key = "create_setting_tab_enable", defaultBoolean = false)
    boolean getCreateSettingTabEnable();

    /**
     * DiscordConfig配置
     */
    @NotNull
    @ConfigItem(key = "discordConfig")
    @ConfigProvider(provider = DefaultDialogStateProvider.class)
    DiscordConfig getDiscordConfig();

    /**
     * 历史combo的入口是否开放
     */
    @ConfigItem(key = "enableGetOldCombo", defaultBoolean = false)
    boolean getEnableGetOldCombo();

    /**
     * 反馈issue
     */
    @NotNull
    @ConfigItem(key = "feed_issue_items1")
    @ConfigProvider(provider = FeedbackIssuesProvider.class)
    FeedbackIssue getFeedbackIssuesBean();

    /**
     * 反馈选项配置列表
     */
    @NotNull
    @ConfigItem(key = "feedbackOptions1")
    @ConfigProvider(provider = ModeListProvider.class)
    List<IdTextItem> getFeedbackOptions();

    /**
     * 强制使用内置资源的bundle列表
     */
    @NotNull
    @ConfigProvider(provider = EmptyStringListProvider2.class)
    @ConfigItem(key = "forceUseAssets")
    List<String> getForceUseAssetsBundleList();

    /**
     * 试用3天奖励的算力值
     */
    @ConfigItem(key = "free_trial_3_days_credits", defaultInt = 300)
    int getFreeTrial3DaysCredits();

    /**
     * 功能页：入口列表（包括新AI工具入口等）
     */
    @NotNull
    @ConfigItem(key = "generationEntriesWithNewModelV2")
    @ConfigProvider(provider = EmptyFeatureListProvider.class)
    List<GenerationEntry> getGenerationEntriesWithNewModelV2();

    /**
     * 首页Banner列表
     */
    @NotNull
    @ConfigItem(key = "homeBanners")
    @ConfigProvider(provider = EmptyHistoryListProvider.class)
    List<BannerBean> getHomeBannerList();

    /**
     * 首页模板分类列表
     */
    @NotNull
    @ConfigItem(key = "homeTemplateCategoryList")
    @ConfigProvider(provider = EmptyAssetListProvider.class)
    List<TemplateCategory> getTemplateCategoryList();

    /**
     * HttpDns配置
     */
    @NotNull
    @ConfigItem(key = "app_httpdns_config")
    @ConfigProvider(provider = HttpDnsProvider.class)
    HttpDns getHttpDnsConfig();

    /**
     * 支付协议的页面URL
     */
    @NotNull
    @ConfigItem(key = "paymentAgreementURL")
    String getPaymentAgreementURL();

    /**
     * 个人信息收集清单的页面URL
     */
    @NotNull
    @ConfigItem(key = "personalInfoURL")
    String getPersonalInfoUrl();

    /**
     * 隐私政策的页面URL
     */
    @NotNull
    @ConfigItem(key = "privacyPolicyURL")
    String getPrivacyPolicyUrl();

    /**
     * 购买超时时间
     */
    @ConfigItem(key = "purchaseTimeoutValue", defaultInt = 60)
    int getPurchaseTimeoutValue();

    /**
     * 接口：请求时候的网络性能采样率
     */
    @ConfigItem(key = "network_perf_sample_rate", defaultDouble = 1.0)
    double getNetworkPerfSampleRate();

    /**
     * 举报所需的电话号码
     */
    @NotNull
    @ConfigItem(key = "reportPhoneNumber", defaultString = "10000000000")
    String getReportPhoneNumber();

    /**
     * 服务端版本号
     */
    @NotNull
    @ConfigItem(key = "server_version", defaultString = "")
    String getServerVersion();

    /**
     * 用户分享作品链接到外部时，用来拼接作品内容外部可见的H5页的路径前缀。
     */
    @NotNull
    @ConfigItem(key = "sharePathPrefix", defaultString = "/generate/ai-video")
    String getSharePathPrefix();

    /**
     * 社交媒体列表
     */
    @NotNull
    @ConfigItem(key = "social_media_list")
    @ConfigProvider(provider = SocialMediaProvider.class)
    List<SocialMedia> getSocialMediaConfig();

    /**
     * 控制订阅弹窗的频率
     */
    @ConfigItem(key = "subscribeFrequencyControl", defaultInt = 2)
    int getSubscribeFrequencyControl();

    /**
     * 第三方信息的页面URL
     */
    @NotNull
    @ConfigItem(key = "aThirdPartInfoURL")
    String getThirdPartInfoUrl();

    /**
     * 用户教程URL
     */
    @NotNull
    @ConfigItem(key = "tutorialURL")
    String getTutorialUrl();

    /**
     * 服务协议URL
     */
    @NotNull
    @ConfigItem(key = "userAgreementURL")
    String getUserAgreementURL();

    /**
     * 新功能介绍
     */
    @Nullable
    @ConfigItem(key = "newFeatureIntroduction", nullable = true)
    VersionIntroBean getSelriVexBean();

    /**
     * 水印去除规则
     */
    @NotNull
    @ConfigItem(key = "watermark_removal_rules")
    @ConfigProvider(provider = WatermarkNoticeProvider.class)
    WatermarkRemovalRules getWatermarkRemovalRules();

    final class AppSettingDefaults {
        @ConfigItem(key = "templateEnabled", defaultBoolean = true)
        public static boolean defaultTemplateEnabled(@NotNull AppSetting setting) {
            // Agrees with defaultBoolean = true on the getter. Change both together.
            return true;
        }

        @ConfigItem(key = "endPointUpdateUrl", defaultString = "true")
        @NotNull
        public static String defaultEndPointUpdateUrl(@NotNull AppSetting setting) {
            return "";
        }

        /**
         * looog的配置信息
         */
        @NotNull
        @ConfigItem(key = "looog_config")
        @ConfigProvider(provider = DefaultUpgradeStateProvider.class)
        public static LoogConfig defaultLooogConfig(@NotNull AppSetting setting) {
            // Builds a new instance on every call, so callers never share one LoogConfig through
            // this default.
            return new LoogConfig(false, 1, null);
        }

        /**
         * 后台 URL
         */
        @NotNull
        @ConfigItem(key = "apiURL")
        public static String defaultApiUrl(@NotNull AppSetting setting) {
            return "";
        }

        /**
         * apm性能采集相关配置
         */
        @ConfigProvider(provider = DefaultUiStateProvider.class)
        @ConfigItem(key = "apm_config")
        @NotNull
        public static ApmConfig defaultApmConfig(@NotNull AppSetting setting) {
            return new ApmConfig(false, 0, 0, 0, 0, 0, 63, null);
        }

        /**
         * 申诉选项配置列表
         */
        @ConfigProvider(provider = AppealOptionsProvider.class)
        @ConfigItem(key = "appealOptions")
        @NotNull
        public static List<AppealOption> defaultAppealOptionItems(@NotNull AppSetting setting) {
            // Kotlin's emptyList is a shared read-only list. Calling add on it throws
            // UnsupportedOperationException, unlike the ArrayList returned for the asgard list.
            return CollectionsKt.emptyList();
        }

        /**
         * asgard分组包白名单列表
         */
        @NotNull
        @ConfigItem(key = "asgard_white_list")
        @ConfigProvider(provider = EmptyStringListProvider.class)
        public static List<String> defaultAsgardWhiteList(@NotNull AppSetting setting) {
            // A fresh mutable ArrayList, so a caller can add to it without affecting later calls.
            return new ArrayList<String>();
        }

        /**
         * 创作设置标签页是否开启
         */
        @ConfigItem(key = "create_setting_tab_enable", defaultBoolean = false)
        public static boolean defaultCreateSettingTabEnable(@NotNull AppSetting setting) {
            // Agrees with defaultBoolean = false on the getter.
            return false;
        }

        /**
         * 历史combo的入口是否开放
         */
        @ConfigItem(key = "enableGetOldCombo", defaultBoolean = false)
        public static boolean defaultEnableGetOldCombo(@NotNull AppSetting setting) {
            // Agrees with defaultBoolean = false on the getter.
            return false;
        }

        /**
         * 反馈issue
         */
        @NotNull
        @ConfigItem(key = "feed_issue_items1")
        @ConfigProvider(provider = FeedbackIssuesProvider.class)
        public static FeedbackIssue defaultFeedbackIssuesBean(@NotNull AppSetting setting) {
            return new FeedbackIssue(null, null, 3, null);
        }

        /**
         * 反馈选项配置列表
         */
        @NotNull
        @ConfigItem(key = "feedbackOptions1")
        @ConfigProvider(provider = ModeListProvider.class)
        public static List<IdTextItem> defaultFeedbackOptions(@NotNull AppSetting setting) {
            // Read-only empty list. Copy it before modifying.
            return CollectionsKt.emptyList();
        }

        /**
         * 强制使用内置资源的bundle列表
         */
        @NotNull
        @ConfigProvider(provider = EmptyStringListProvider2.class)
        @ConfigItem(key = "forceUseAssets")
        public static List<String> defaultForceUseAssetsBundleList(@NotNull AppSetting setting) {
            // Read-only empty list. Copy it before adding bundle names.
            return CollectionsKt.emptyList();
        }

        /**
         * 试用3天奖励的算力值
         */
        @ConfigItem(key = "free_trial_3_days_credits", defaultInt = 300)
        public static int defaultFreeTrial3DaysCredits(@NotNull AppSetting setting) {
            // Equals defaultInt = 300 on the getter, the credits granted by the three-day trial.
            // Update both together.
            return 300;
        }

        /**
         * 功能页：入口列表（包括新AI工具入口等）
         */
        @NotNull
        @ConfigItem(key = "generationEntriesWithNewModelV2")
        @ConfigProvider(provider = EmptyFeatureListProvider.class)
        public static List<GenerationEntry> defaultGenerationEntriesWithNewModelV2(@NotNull AppSetting setting) {
            // A fresh mutable list, unlike the read-only emptyList defaults around it.
            return new ArrayList<GenerationEntry>();
        }

        /**
         * 首页Banner列表
         */
        @NotNull
        @ConfigItem(key = "homeBanners")
        @ConfigProvider(provider = EmptyHistoryListProvider.class)
        public static List<BannerBean> defaultHomeBannerList(@NotNull AppSetting setting) {
            // Read-only empty list. Copy it before adding banners.
            return CollectionsKt.emptyList();
        }

        /**
         * HttpDns配置
         */
        @NotNull
        @ConfigItem(key = "app_httpdns_config")
        @ConfigProvider(provider = HttpDnsProvider.class)
        public static HttpDns defaultHttpDnsConfig(@NotNull AppSetting setting) {
            return new HttpDns(null, null, 3, null);
        }

        /**
         * 是否开启了日志检索功能
         */
        @ConfigItem(key = "enable_log_retrieve", defaultBoolean = true)
        public static boolean defaultLogRetrieveEnable(@NotNull AppSetting setting) {
            // Agrees with defaultBoolean = true on the getter.
            return true;
        }

        /**
         * 支付协议的页面URL
         */
        @NotNull
        @ConfigItem(key = "paymentAgreementURL")
        public static String defaultPaymentAgreementUrl(@NotNull AppSetting setting) {
            return "";
        }

        /**
         * 个人信息收集清单的页面URL
         */
        @NotNull
        @ConfigItem(key = "personalInfoURL")
        public static String defaultPersonalInfoUrl(@NotNull AppSetting setting) {
            return "";
        }

        /**
         * 购买超时时间
         */
        @ConfigItem(key = "purchaseTimeoutValue", defaultInt = 60)
        public static int defaultPurchaseTimeoutValue(@NotNull AppSetting setting) {
            // Equals defaultInt = 60 on the getter. Keep both equal.
            return 60;
        }

        /**
         * 接口：请求时候的网络性能采样率
         */
        @ConfigItem(key = "network_perf_sample_rate", defaultDouble = 1.0)
        public static double defaultNetworkPerfSampleRate(@NotNull AppSetting setting) {
            // As a sampling rate, 1.0 samples every request, and 0.5 would sample about half. Keep
            // it equal to defaultDouble.
            return 1.0;
        }

        /**
         * 举报所需的电话号码
         */
        @NotNull
        @ConfigItem(key = "reportPhoneNumber", defaultString = "10000000000")
        public static String defaultReportPhoneNumber(@NotNull AppSetting setting) {
            // Equals the getter's defaultString. Change both together.
            return "10000000000";
        }

        /**
         * 用户分享作品链接到外部时，用来拼接作品内容外部可见的H5页的路径前缀。
         */
        @NotNull
        @ConfigItem(key = "sharePathPrefix", defaultString = "/generate/ai-video")
        public static String defaultSharePathPrefix(@NotNull AppSetting setting) {
            return "";
        }

        /**
         * 控制订阅弹窗的频率
         */
        @ConfigItem(key = "subscribeFrequencyControl", defaultInt = 2)
        public static int defaultSubscribeFrequencyControl(@NotNull AppSetting setting) {
            // Equals defaultInt = 2 on the getter.
            return 2;
        }

        /**
         * 第三方信息的页面URL
         */
        @NotNull
        @ConfigItem(key = "aThirdPartInfoURL")
        public static String defaultThirdPartInfoUrl(@NotNull AppSetting setting) {
            return "";
        }

        /**
         * 用户教程URL
         */
        @NotNull
        @ConfigItem(key = "tutorialURL")
        public static String defaultTutorialUrl(@NotNull AppSetting setting) {
            return "";
        }

        /**
         * 新功能介绍
         */
        @Nullable
        @ConfigItem(key = "newFeatureIntroduction", nullable = true)
        public static VersionIntroBean defaultSelriVexBean(@NotNull AppSetting setting) {
            // This is the only item declared nullable = true. A null result means there is no
            // introduction, so callers must check for null before use.
            return null;
        }
    }
}
