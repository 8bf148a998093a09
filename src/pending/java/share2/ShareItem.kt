package share2

data class ShareItem(
    val shareType: ShareType,
    val modelGenerator: ShareContentGenerator,
    val immutableShareEventParamsModel: ImmutableShareEventParamsModel,
    val secondaryPanelSetting: SharePanelSetting? = null
) {
    /**
     * True when shareType appears in ShareTargets.chinaApps or ShareTargets.globalApps.
     */
    fun isInSpecialGroup(): Boolean =
        shareType in ShareTargets.chinaApps || shareType in ShareTargets.globalApps
}
