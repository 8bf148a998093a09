/*
 * Holds two fixed lists of share types, a regional group and a global group; each is built once
 * and returned as-is by its getter.
 */
package share2;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class ShareTargets {
  /**
   * listOf over an array gives a read-only list in array order, so the getters hand out this same
   * list with no copy.
   */
  @NotNull
  public static final List<ShareType> CHINA_APPS = CollectionsKt.listOf(new ShareType[]{ShareType.QQ, ShareType.WEIXIN, ShareType.WEIXIN_CIRCLE});
  @NotNull
  public static final List<ShareType> GLOBAL_APPS = CollectionsKt.listOf(new ShareType[]{ShareType.WHATSAPP, ShareType.TIKTOK, ShareType.DISCORD, ShareType.INS, ShareType.TWITTER, ShareType.FACEBOOK, ShareType.MESSAGE});

  @NotNull
  public static final List<ShareType> getChinaApps() {
    return CHINA_APPS;
  }

  @NotNull
  public static final List<ShareType> getGlobalApps() {
    return GLOBAL_APPS;
  }
}
