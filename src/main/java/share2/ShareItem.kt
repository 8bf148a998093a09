/*
 * Pairs a share type with its content generator, event params and an optional secondary panel
 * setting, and checks the type against two target groups.
 */
package share2

data class ShareItem(
    val shareType: ShareType,
    val modelGenerator: ShareContentGenerator,
    val immutableShareEventParamsModel: ImmutableShareEventParamsModel,
    val secondaryPanelSetting: SharePanelSetting? = null
) {
    /**
     * True when shareType appears in ShareTargets.getChinaApps() or ShareTargets.getGlobalApps().
     */
    fun isInSpecialGroup(): Boolean =
        shareType in ShareTargets.getChinaApps() || shareType in ShareTargets.getGlobalApps()
}
